/*
 * Connects to a media browser service in a given package and, once connected, wraps its session in
 * a controller so media keys can be sent to it. connect() starts the asynchronous connection.
 * BrowserConnectionCallback builds the controller and registers a weakly held playback callback.
 * dispatchMediaKey() drives the transport controls, and disconnect() releases both the controller
 * and the browser. The context and listener are held only through weak references and are read
 * again when the connection completes.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class MediaConnector {
  private MediaControllerCompat mediaController = null;
  private WeakMediaCallback<PlaybackListener> callback = null;
  private MediaBrowserCompat browser = null;
  private WeakReference<Context> contextRef = null;
  private WeakReference<PlaybackListener> listenerRef = null;
  // 1 connected, -1 suspended, -2 failed, 0 not connected yet
  private int connectionState = 0;

  public void reset() {
    // Unlike disconnect(), this only drops the references; it does not unregister the callback or
    // disconnect the browser.
    mediaController = null;
    callback = null;
    browser = null;
  }

  class BrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
    @Override
    public void onConnected() {
      super.onConnected();
      connectionState = 1;
      Log.d("MusicInfo", "Connector: onConnected");
      // connectionState is already 1 at this point, but dispatchMediaKey still refuses keys until
      // mediaController is built below.
      if (contextRef == null || listenerRef == null) {
        return;
      }
      Context ctx = contextRef.get();
      PlaybackListener listener = listenerRef.get();
      if (ctx == null || listener == null || browser == null) {
        return;
      }
      try {
        if (browser.getSessionToken() != null) {
          mediaController = new MediaControllerCompat(ctx, browser.getSessionToken());
          callback = new WeakMediaCallback<>(listener);
          mediaController.registerCallback(callback);
        }
      } catch (RemoteException ex) {
        ex.printStackTrace();
      } catch (Exception ex) {
        Analytics.logException(ctx, "MediaBrwCmpCb.onConnected", ex, false);
      }
    }

    @Override
    public void onConnectionSuspended() {
      super.onConnectionSuspended();
      connectionState = -1;
      Log.d("MusicInfo", "Connector: onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed() {
      super.onConnectionFailed();
      connectionState = -2;
      Log.d("MusicInfo", "Connector: onConnectionFailed");
    }
  }

  public boolean dispatchMediaKey(int keyCode) {
    if (mediaController == null) {
      return false;
    }
    // Keys are refused unless the last connection callback reported connected. Suspended (-1),
    // failed (-2) and not yet connected (0) all return false.
    if (connectionState <= 0) {
      return false;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_MEDIA_NEXT:
        mediaController.getTransportControls().skipToNext();
        break;
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        mediaController.getTransportControls().skipToPrevious();
        break;
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        // Only a state reported as playing leads to pause; a missing state or any other state
        // starts playback.
        if (mediaController.getPlaybackState() != null
            && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
          mediaController.getTransportControls().pause();
        } else {
          mediaController.getTransportControls().play();
        }
        break;
    }
    // Any other key code is ignored but still returns true.
    return true;
  }


  public boolean connect(Context ctx, String packageName, PlaybackListener listener) {
    contextRef = new WeakReference<>(ctx);
    listenerRef = new WeakReference<>(listener);
    PackageManager manager = ctx.getPackageManager();
    List<ResolveInfo> services =
        WorkoutUtils.queryMediaServices(manager, packageName, null);
    // Only the first matching service is used, and it needs both a package name and a class name
    // to form the ComponentName.
    if (services.size() > 0) {
      ResolveInfo info = services.get(0);
      if (info.serviceInfo != null && info.serviceInfo.packageName != null
          && info.serviceInfo.name != null) {
        Log.d("MusicInfo", "Connector: found service at " + packageName);
        // The previous callback and browser are released before the new browser replaces them. The
        // result arrives later through BrowserConnectionCallback, so returning true means a
        // connection was started, not that it completed.
        if (mediaController != null && callback != null) {
          mediaController.unregisterCallback(callback);
        }
        if (browser != null) {
          browser.disconnect();
        }
        browser = new MediaBrowserCompat(ctx,
            new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name),
            new BrowserConnectionCallback(), null);
        browser.connect();
        return true;
      }
    }
    return false;
  }

  public void disconnect() {
    if (mediaController != null && callback != null) {
      mediaController.unregisterCallback(callback);
      mediaController = null;
      callback = null;
    }
    if (browser != null) {
      browser.disconnect();
      browser = null;
    }
  }
}
