/*
 * Shows playback controls for the user's chosen music player and forwards button taps to it as
 * media key events. refreshMusicState picks the player package and toggles between the control
 * views and the fallback views, depending on whether a player is set and notification-listener
 * access is granted. It then connects either to MusicControllerService on KitKat and later, or
 * directly through a MediaConnector. Either connection reports through a ControllerListener, whose
 * callbacks cache the play state, title and art and redraw the controls. A local music-update
 * broadcast and onResume trigger reconnection, and onDestroyView releases the receiver, service
 * sessions, connector and service binding.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.service.MusicControllerService;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.ServiceBinder;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.widgets.MusicPermissionDialog;

public class MusicFragment extends BaseFragment implements View.OnClickListener, ActBroadCastReceiver.ActionListener {
    ViewGroup musicArea = null;
    TextView titleView = null;
    ImageView playPauseView = null;
    ImageView nextView = null;
    ImageView prevView = null;
    ImageView iconView = null;
    ImageView playListView = null;
    ImageView musicToggleView = null;
    TextView emptyView = null;

    /**
     * Direct player connection, used only when the service path is not taken; set back to null
     * when connect fails.
     */
    private MediaConnector musicHelper = null;

    private String currentPackage = null;
    /**
     * Player package seen at the last refresh; onResume compares against it to decide whether
     * hasPlayer must be recomputed.
     */
    private String lastPackage = null;
    /**
     * True when the player package declares at least one media receiver, so media keys can be
     * addressed to that package.
     */
    private boolean hasPlayer = false;

    /**
     * This and the next two fields hold the last values delivered to ControllerListener, which
     * refreshPlayerUi draws from.
     */
    private Bitmap musicArt;
    private int playState;
    private String musicTitle;

    private ActBroadCastReceiver<MusicFragment> receiver = null;

    /**
     * Non-null once refreshMusicState has set up a connection; onAction, onClick and onResume
     * treat null as not yet connected.
     */
    private ControllerListener updateListener;
    private MusicControllerService controllerService;
    private ServiceConnection serviceConnection;

    private void bindClickListeners() {
        musicArea.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        playListView.setOnClickListener(this);
    }

    private void sendMediaKey(Context context, int code) {
        // Tries the live connection first: the bound service if present, else the connector.
        boolean sent = false;
        if (controllerService != null) {
            sent = controllerService.dispatchMediaKey(code);

        } else if (musicHelper != null) {
            sent = musicHelper.dispatchMediaKey(code);
        }

        // If that fails, the key is sent to currentPackage when it has media receivers. Otherwise
        // the service may send a plain key press, and only if that also fails is the key sent
        // without a target package.
        if (!sent) {
            String targetPkg = null;
            if (hasPlayer) {
                targetPkg = currentPackage;

            } else {
                if (controllerService != null) {
                    sent = controllerService.sendMediaKeyPress(code);
                }
                if (sent) {
                    return;
                }
            }
            WorkoutUtils.sendMediaKey(context, code, targetPkg);
        }
    }

    private void refreshPlayerUi() {
        Context context = getContext();
        // Listener callbacks can arrive after the fragment is detached; then there is nothing to
        // update.
        if (context == null) {
            return;
        }

        // Any other state, such as buffering, keeps the current icon.
        switch (playState) {
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseView.setImageResource(R.drawable.ic_wp_music_pause);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                playPauseView.setImageResource(R.drawable.ic_wp_music_play);
                break;
        }

        if (TextUtils.isEmpty(musicTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(musicTitle);
        }

        if (musicArt != null) {
            iconView.setImageBitmap(musicArt);
        } else {
            iconView.setImageResource(R.drawable.default_art);
        }
    }

    private void refreshMusicState(Context context) {
        currentPackage = WorkoutUtils.getMusicPlayer(context);

        boolean nlsEnabled = WorkoutUtils.isNotificationListenerEnabled(context);
        // The service controls need both a chosen player and notification access, e.g. a set
        // player with access off still shows the fallback views.
        boolean supportsService = !TextUtils.isEmpty(currentPackage) && nlsEnabled;

        // The player controls and the fallback views are shown alternately.
        int visibility = supportsService ? View.VISIBLE : View.INVISIBLE;
        int fallVisibility = supportsService ? View.INVISIBLE : View.VISIBLE;

        titleView.setVisibility(visibility);
        playPauseView.setVisibility(visibility);
        nextView.setVisibility(visibility);
        prevView.setVisibility(visibility);
        iconView.setVisibility(visibility);
        playListView.setVisibility(visibility);

        emptyView.setVisibility(fallVisibility);
        musicToggleView.setVisibility(fallVisibility);

        // Without access no connection is attempted and the fallback views stay shown.
        if (!nlsEnabled) {
            return;
        }

        if (!TextUtils.isEmpty(currentPackage)) {
            // A fresh listener is created on each refresh; the service or connector set up below
            // reports through it.
            updateListener = new ControllerListener();

            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> mediaReceivers =
                    WorkoutUtils.queryMediaReceivers(packageManager, currentPackage, null);
            hasPlayer = (mediaReceivers.size() > 0);
            lastPackage = currentPackage;

            // nlsEnabled is already true at this point, so the else branch is reached only below
            // KitKat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    WorkoutUtils.isNotificationListenerEnabled(context)) {
                bindMusicService(context);

            } else {
                // Fall back to a direct media connection to the player.
                musicHelper = new MediaConnector();
                boolean bound = musicHelper.connect(context, currentPackage, updateListener);
                if (!bound) {
                    musicHelper.disconnect();
                    musicHelper = null;
                }
            }
        }
    }

    private void bindViews(View root) {
        musicArea = root.findViewById(R.id.cl_music_area);
        titleView = musicArea.findViewById(R.id.tv_music_title);
        playPauseView = musicArea.findViewById(R.id.iv_music_play_pause);
        nextView = musicArea.findViewById(R.id.iv_music_next);
        prevView = musicArea.findViewById(R.id.iv_music_pre);
        iconView = musicArea.findViewById(R.id.iv_music_icon);
        playListView = musicArea.findViewById(R.id.iv_music_play_list);
        musicToggleView = musicArea.findViewById(R.id.iv_music);
        emptyView = musicArea.findViewById(R.id.tv_music);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void bindMusicService(final Context context) {
        // Binding the new connection before unbinding the old one keeps a binding alive
        // throughout, so the BIND_AUTO_CREATE service is not torn down between the two calls.
        final ServiceConnection previousConnection = serviceConnection;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ServiceBinder binder = (ServiceBinder) iBinder;
                controllerService = (MusicControllerService) binder.getService();
                // Reads updateListener when the connection completes, so the service gets the
                // listener from the most recent refresh.
                controllerService.startTracking(updateListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing the listener makes onAction, onClick and onResume treat the player as
                // disconnected.
                controllerService = null;
                updateListener = null;
            }
        };

        Intent intent = new Intent(context, MusicControllerService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (previousConnection != null) {
            context.unbindService(previousConnection);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();

        View mainView = inflater.inflate(R.layout.fragment_music_controller, container, false);
        bindViews(mainView);
        bindClickListeners();
        // Must follow bindViews, since refreshMusicState sets the visibility of the bound views.
        refreshMusicState(context);

        receiver = new ActBroadCastReceiver<>(this);
        final IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return mainView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Applies the language setting to the context, before onCreateView inflates any views.
        LanguageUtils.applyLanguage(context);
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        final android.support.v4.app.FragmentActivity activity = getActivity();
        // Broadcasts arriving after the fragment is detached are ignored.
        if (activity == null) {
            return;
        }

        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)) {
            // Without a listener and notification access, show the permission dialog.
            if (updateListener == null && !WorkoutUtils.isNotificationListenerEnabled(activity)) {
                new MusicPermissionDialog(activity).show();

            } else {
                refreshMusicState(activity);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();

        // Only the four button listeners are cleared; musicArea keeps its listener.
        playPauseView.setOnClickListener(null);
        nextView.setOnClickListener(null);
        prevView.setOnClickListener(null);
        playListView.setOnClickListener(null);

        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        if (controllerService != null) {
            // Sessions are released before the service reference is dropped here and the binding
            // is undone below.
            controllerService.releaseSessions();
            controllerService = null;
        }

        updateListener = null;

        if (musicHelper != null) {
            musicHelper.disconnect();
            musicHelper = null;
        }

        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public void setMusicAreaVisibility(int visibility) {
        // musicArea exists only after onCreateView, so earlier calls do nothing.
        if (musicArea != null) {
            musicArea.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view) {

        final Context context = view.getContext();
        // An empty package is re-read once; if there is still no player, the user is sent to the
        // picker and no key is sent.
        if (TextUtils.isEmpty(currentPackage)) {
            currentPackage = WorkoutUtils.getMusicPlayer(context);
            if (TextUtils.isEmpty(currentPackage)) {
                WorkoutUtils.showMusicPicker(context);
                return;
            }
        }

        // Without a listener and notification access, ask the user to enable it first.
        if (updateListener == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                !WorkoutUtils.isNotificationListenerEnabled(context)) {
            new MusicPermissionDialog(context).show();
            return;
        }

        int n = view.getId();
        switch (n) {
            case R.id.iv_music_next:
                sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
                break;

            case R.id.iv_music_play_pause:
                sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;

            case R.id.iv_music_pre:
                sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;

            case R.id.cl_music_area:
                // Only an empty currentPackage would let this case fall through to the play-list
                // case.
                if (!TextUtils.isEmpty(currentPackage)) {
                    // For now, just ignore the click on area.
                    break;
                }
            case R.id.iv_music_play_list:
                WorkoutUtils.launchMusicPlayer(context);
                break;
        }
    }

    private class ControllerListener implements PlaybackListener {

        @Override
        public void onSessionDestroyed() {
            // Both connections are told, whichever of them exists.
            if (controllerService != null) {
                controllerService.clearSessions();
            }
            if (musicHelper != null){
                musicHelper.reset();
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            playState = state;
            refreshPlayerUi();
        }

        @Override
        public void onMetadataChanged(Bundle metadata) {
            // A missing title falls back to "<unknown>", so the title view stays visible; a
            // missing bitmap leaves musicArt null, and default_art is shown.
            musicTitle = metadata.getString("key_title", "<unknown>");
            musicArt = metadata.getParcelable("key_bmp");
            refreshPlayerUi();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        final Context context = getContext();
        currentPackage = WorkoutUtils.getMusicPlayer(context);
        // hasPlayer is recomputed only when the chosen player changed since the last refresh or
        // resume.
        if (!currentPackage.equals(lastPackage)) {

            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> mediaReceivers =
                    WorkoutUtils.queryMediaReceivers(packageManager, currentPackage, null);
            hasPlayer = (mediaReceivers.size() > 0);
        }
        lastPackage = currentPackage;

        // Reconnection runs only while no listener exists, so an active connection is not rebuilt
        // on every resume.
        if (updateListener == null) {
            // Only try to reconnect once notification access is granted.
            if (WorkoutUtils.isNotificationListenerEnabled(context)) {
                refreshMusicState(context);
            }
        }
    }
}
