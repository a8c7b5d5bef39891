/*
 * Watches and controls playback in the music app chosen by WorkoutUtils.getMusicPlayer and
 * forwards its metadata and play state to a PlaybackListener. The app binds through the local
 * binder and calls startTracking. That call tries a MediaController found among the active media
 * sessions on API 21 and up, falls back to a MediaConnector, and also registers a legacy
 * RemoteController with AudioManager. All three paths feed the same listener: metadata as a Bundle
 * with optional key_bmp and key_title entries, and play state as a PlaybackState constant.
 * Commands go out through dispatchMediaKey or sendMediaKeyPress; releaseSessions undoes the
 * registrations, and onDestroy also removes the active-sessions listener.
 */
package steptracker.stepcounter.pedometer.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaldadex.stepcounter.common.helper.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.ServiceBinder;

import unnamed.MediaConnector;
import unnamed.PlaybackListener;

@TargetApi(19)
public class MusicControllerService extends NotificationListenerService
        implements RemoteController.OnClientUpdateListener, WeakHandler.MessageCallback
{
    /**
     * Returned from onBind for the app's own binds; created in onCreate.
     */
    private ServiceBinder<MusicControllerService> binder;
    /**
     * Set by startTracking and cleared when neither the session path nor AudioManager registration
     * succeeded.
     */
    private RemoteController remoteController;
    /**
     * Receives the RemoteController events; releaseSessions clears it first, so late callbacks
     * stop forwarding.
     */
    private PlaybackListener listener;
    /**
     * Session controller of the chosen player, set only on API 21 and up; dispatchMediaKey prefers
     * it over the compat path.
     */
    MediaController mediaController = null;
    /**
     * Callback registered on mediaController; the two are always cleared together.
     */
    MediaCallback<PlaybackListener> mediaCallback = null;
    /**
     * Added to the session manager once and removed only in onDestroy.
     */
    MediaSessionManager.OnActiveSessionsChangedListener sessionListener = null;
    MediaConnector compatController = null;
    /**
     * Carries the delayed re-registration message 16 to handleMessage2.
     */
    WeakHandler<MusicControllerService> messageHandler = null;

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds the listener under SERVICE_INTERFACE; only the app's own bind gets
        // the local binder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both exist before any bind, since the system calls onCreate before onBind.
        binder = new ServiceBinder<>(this);
        messageHandler = new WeakHandler<>(this);
    }

    public MusicControllerService() {
    }

    /**
     * Translates the legacy RemoteControlClient play states into PlaybackState constants so the
     * listener sees the same values from every path; unknown states map to STATE_NONE.
     */
    private int mapPlaybackState(int state) {
        int playbackState;
        switch (state) {
            case RemoteControlClient.PLAYSTATE_PAUSED:
                playbackState = PlaybackState.STATE_PAUSED;
                break;
            case RemoteControlClient.PLAYSTATE_PLAYING:
                playbackState = PlaybackState.STATE_PLAYING;
                break;
            case RemoteControlClient.PLAYSTATE_BUFFERING:
                playbackState = PlaybackState.STATE_BUFFERING;
                break;
            case RemoteControlClient.PLAYSTATE_STOPPED:
                playbackState = PlaybackState.STATE_STOPPED;
                break;
            case RemoteControlClient.PLAYSTATE_FAST_FORWARDING:
                playbackState = PlaybackState.STATE_FAST_FORWARDING;
                break;
            case RemoteControlClient.PLAYSTATE_REWINDING:
                playbackState = PlaybackState.STATE_REWINDING;
                break;
            case RemoteControlClient.PLAYSTATE_ERROR:
                playbackState = PlaybackState.STATE_ERROR;
                break;
            default:
                playbackState = PlaybackState.STATE_NONE;
                break;
        }
        return playbackState;
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // delayed retry after the active sessions changed
            case 16:
                // Looking up the active sessions again and dropping the old callback picks up a
                // player that has restarted its session.
                registerMediaSession();
                break;
        }
    }

    /**
     * Stores the listener and tries the session path first; the legacy RemoteController is created
     * afterwards whether or not that worked.
     */
    public void startTracking(PlaybackListener listener) {
        boolean success = false;
        this.listener = listener;

        success = registerMediaSession();

        remoteController = new RemoteController(this, this);
        remoteController.setArtworkConfiguration(400, 400);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                // Success on either path counts; an exception here leaves success at the session
                // result.
                success |= audioManager.registerRemoteController(remoteController);
            } catch (Exception e) {
                Analytics.logException(this, "registerRemoteController", e, false);
            }

            // When neither path registered, the controller is dropped so sendMediaKeyPress reports
            // false; with no AudioManager it stays set but unregistered.
            if (!success) {
                remoteController = null;
            }
        }
    }

    /**
     * Returns true when a session controller or the compat connector is attached to the chosen
     * player. It returns false, changing nothing, when no player is chosen or listener access is
     * off, because getActiveSessions requires this component to be an enabled notification
     * listener.
     */
    public boolean registerMediaSession() {
        final String packageName = WorkoutUtils.getMusicPlayer(this);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (!WorkoutUtils.isNotificationListenerEnabled(this)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (manager != null) {
                // Re-registration first unhooks the previous callback so only one controller feeds
                // the listener.
                if (mediaController != null && mediaCallback != null) {
                    mediaController.unregisterCallback(mediaCallback);
                    compatController = null;
                    mediaController = null;
                    mediaCallback = null;
                }

                if (sessionListener == null) {
                    // Session changes arrive in bursts; with at most one message pending, all
                    // changes within 500 ms collapse into a single re-registration.
                    sessionListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                        @Override
                        public void onActiveSessionsChanged(List<MediaController> mediaControllers) {
                            if (!messageHandler.hasMessages(16)) {
                                messageHandler.sendEmptyMessageDelayed(16, 500);
                            }
                        }
                    };
                    manager.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(this, MusicControllerService.class));
                }

                List<MediaController> controllers = manager.getActiveSessions(new ComponentName(this, MusicControllerService.class));
                // The first session whose package equals the chosen player wins; sessions of other
                // players are ignored.
                for (MediaController controller : controllers) {
                    String controllerPackage = controller.getPackageName();
                    Log.d("MusicInfo", "Controller: from " + controllerPackage + ", want " + packageName);
                    if (packageName.equals(controllerPackage)) {
                        mediaController = controller;
                        break;
                    }
                }

                if (mediaController != null) {
                    Log.d("MusicInfo", "registerMediaSession api21");
                    // The callback holds the listener weakly, so registering it does not keep the
                    // listener alive.
                    mediaCallback = new MediaCallback<>(listener);
                    mediaController.registerCallback(mediaCallback);
                    return true;
                }
            }
        }

        // Reached below API 21 or when no matching session was found; the connector is reused
        // across calls.
        if (mediaController == null) {
            if (compatController == null) {
                compatController = new MediaConnector();
            }

            if (compatController.connect(this, packageName, listener)) {
                Log.d("MusicInfo", "registerMediaSession compat");
                return true;
            }
        }

        return false;
    }


    /**
     * Returns true whenever a session controller exists, even for key codes it does not handle;
     * the compat connector gets the key only when there is none.
     */
    public boolean dispatchMediaKey(int key) {
        if (mediaController != null && Build.VERSION.SDK_INT >= 21) {
            switch (key) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Toggles: pauses only when the state reports playing, and plays otherwise,
                    // including when no state is available.
                    if (mediaController.getPlaybackState() != null
                            && mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                        mediaController.getTransportControls().pause();
                    } else {
                        mediaController.getTransportControls().play();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mediaController.getTransportControls().skipToNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mediaController.getTransportControls().skipToPrevious();
                    break;
            }
            return true;
        } else if (compatController != null && compatController.dispatchMediaKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * Undoes everything startTracking set up; the callback is unregistered only on API 21 and up,
     * the only level where it can exist.
     */
    public void releaseSessions() {
        listener = null;
        if (mediaController != null && mediaCallback != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                mediaController.unregisterCallback(mediaCallback);
            }
            mediaController = null;
            mediaCallback = null;
        }

        if (compatController != null) {
            compatController.disconnect();
            compatController = null;
        }

        if (remoteController != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.unregisterRemoteController(remoteController);
                remoteController = null;
            }
        }
    }

    /**
     * Sends a full press, key down then key up, through the legacy controller; true only if both
     * events were accepted, false when there is no controller.
     */
    public boolean sendMediaKeyPress(int key) {
        boolean numSuccess = false;
        if (remoteController != null) {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, key);
            numSuccess = remoteController.sendMediaKeyEvent(down);

            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, key);
            boolean success2 = remoteController.sendMediaKeyEvent(up);
            numSuccess = numSuccess && success2;
        }

        return numSuccess;
    }

    /**
     * Forgets the session references without unregistering them and resets the compat connector
     * instead of disconnecting it, keeping the listener and legacy controller so
     * registerMediaSession can attach again.
     */
    public void clearSessions() {
        mediaController = null;
        mediaCallback = null;

        if (compatController != null) {
            compatController.reset();
        }
    }

    @Override
    public void onClientChange(boolean clientInfoChanged) {
        Log.d("MusicInfo", "onClientChange " + clientInfoChanged);
    }

    /**
     * Builds the same Bundle shape as MediaCallback; an empty Bundle is still delivered when the
     * editor has neither artwork nor title.
     */
    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        Log.d("MusicInfo", "onClientMetadataUpdate " + metadataEditor.toString());
        if (listener != null) {
            Bundle bundle = new Bundle();
            Bitmap bmp = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);
            if (bmp != null) {
                bundle.putParcelable("key_bmp", bmp);
            }
            String str = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
            if (str != null) {
                bundle.putString("key_title", str);
            }
            listener.onMetadataChanged(bundle);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int i) {
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + i);
        if (listener != null) {
            listener.onPlaybackStateChanged(mapPlaybackState(i));
        }
    }

    /**
     * Both overloads forward only the mapped state; position, speed and the other arguments are
     * only logged.
     */
    @Override
    public void onClientPlaybackStateUpdate(int i, long l, long l1, float v) {
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + i + ", " + l + ", " + l1 + ", " + v);
        if (listener != null) {
            listener.onPlaybackStateChanged(mapPlaybackState(i));
        }
    }

    @Override
    public void onClientTransportControlUpdate(int i) {
        Log.d("MusicInfo", "onClientTransportControlUpdate " + i);
    }

    /**
     * Releases after the superclass teardown, then removes the active-sessions listener, which
     * releaseSessions leaves in place.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSessions();

        if (sessionListener != null && Build.VERSION.SDK_INT >= 21) {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (manager != null) {
                manager.removeOnActiveSessionsChangedListener(sessionListener);
            }
            sessionListener = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Static and holding the listener through a WeakReference, so a registered callback keeps
     * neither the service nor the listener reachable; events that arrive after the listener is
     * collected are dropped.
     */
    @TargetApi(21)
    static class MediaCallback<T extends PlaybackListener> extends MediaController.Callback {
        private WeakReference<T> listenerRef;

        public MediaCallback(T listener) {
            listenerRef = new WeakReference<T>(listener);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);

            T listener = listenerRef.get();
            if (listener != null) {
                Bundle bundle = new Bundle();
                if (metadata != null) {
                    // Prefers the track art and falls back to the album art; null metadata yields
                    // an empty Bundle.
                    Bitmap bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (bmp == null) {
                        bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    }
                    if (bmp != null) {
                        bundle.putParcelable("key_bmp", bmp);
                    }
                    String str = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                    if (str != null) {
                        bundle.putString("key_title", str);
                    }
                }
                listener.onMetadataChanged(bundle);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);

            T listener = listenerRef.get();
            if (listener != null) {
                // A null state is reported as STATE_NONE.
                listener.onPlaybackStateChanged(state != null ? state.getState() : PlaybackState.STATE_NONE);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();

            T listener = listenerRef.get();
            if (listener != null) {
                listener.onSessionDestroyed();
            }
        }
    }
}
