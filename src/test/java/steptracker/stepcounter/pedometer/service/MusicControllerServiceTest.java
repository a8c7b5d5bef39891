/*
 * Exercises the music control path under Robolectric. A fake music app is registered with the
 * package manager, picked from MusicSelectDialog and saved as the preferred player. The service,
 * listed as an enabled notification listener, then finds that app's media session and sends it the
 * play command. A second test checks that the MediaCallback adapter turns a null playback state
 * into STATE_NONE. A third checks that onBind answers the system's listener bind differently from
 * the app's own bind. Each test builds its own service, and TestCaches wraps every test.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.shadow.api.Shadow;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import unnamed.PlaybackListener;
import steptracker.stepcounter.pedometer.widgets.MusicSelectDialog;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class MusicControllerServiceTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private static final String PLAYER = "com.example.player";

    /**
     * Registers PLAYER as the only activity that resolves a MAIN intent in the music-app category,
     * so a dialog that queries that intent lists exactly one entry, at position 0; the label and
     * application info are filled in so the row has a name and a package to bind.
     */
    private void installPlayer(Application app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = PLAYER;
        info.activityInfo.name = PLAYER + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = PLAYER;
        info.nonLocalizedLabel = "Player";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC), info);
    }

    @Test
    public void thePickedMusicAppGetsThePlayCommandThroughItsMediaSession() {
        Application app = RuntimeEnvironment.getApplication();
        installPlayer(app);

        MusicSelectDialog dialog = new MusicSelectDialog(new ContextThemeWrapper(app, R.style.AppTheme));
        dialog.show();
        // Runs the work that show() queued on the main looper before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.rv_music_list);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition(0) would return null; an exact width of
        // 1080 and a height of at most 1920 give the single row room.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // One click on the row must both save the package as the player and dismiss the dialog.
        assertEquals(PLAYER, WorkoutUtils.getMusicPlayer(app));
        assertFalse(dialog.isShowing());

        // Lists the service as an enabled notification listener in "package/class" form, the grant
        // a listener needs before it may read other apps' media sessions.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + MusicControllerService.class.getName());
        // The controller wraps a local session but reports PLAYER as its package, so it matches
        // the app saved by the dialog; adding it to the shadow manager makes it an active session
        // the service can find.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setPackageName(PLAYER);
        MediaSessionManager manager = (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(manager).addController(controller);

        MusicControllerService service = Robolectric.buildService(MusicControllerService.class).create().get();
        // registerMediaSession must find the controller before dispatchMediaKey can reach it; with
        // no playback state set on the session, the play/pause toggle comes out as ACTION_PLAY on
        // the shadow transport controls.
        assertTrue(service.registerMediaSession());
        assertTrue(service.dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        ShadowTransportControls controls = Shadow.extract(controller.getTransportControls());
        assertEquals(PlaybackState.ACTION_PLAY, controls.getLastPerformedAction());
    }

    @Test
    public void aSessionWithoutPlaybackStateReportsNone() {
        // The one-element array lets the anonymous listener write the reported state; -1 is not a
        // PlaybackState value, so a callback that never fires fails the assert.
        final int[] state = {-1};
        PlaybackListener listener = new PlaybackListener() {
            @Override public void onMetadataChanged(android.os.Bundle metadata) {}
            @Override public void onPlaybackStateChanged(int s) { state[0] = s; }
            @Override public void onSessionDestroyed() {}
        };
        // Null stands for a session that never published a PlaybackState; the adapter must still
        // report a state, STATE_NONE, rather than fail.
        new MusicControllerService.MediaCallback<>(listener).onPlaybackStateChanged(null);
        assertEquals(PlaybackState.STATE_NONE, state[0]);
    }

    @Test
    public void theSystemsListenerBindIsNotAnsweredWithTheAppsBinder() {
        MusicControllerService service = Robolectric.buildService(MusicControllerService.class).create().get();
        // An intent carrying the listener SERVICE_INTERFACE action is the bind the system makes,
        // and it must not get the app's ServiceBinder; an intent without that action must get it.
        Intent systemBind = new Intent(MusicControllerService.SERVICE_INTERFACE);
        assertFalse(service.onBind(systemBind) instanceof steptracker.stepcounter.pedometer.utils.ServiceBinder);
        assertTrue(service.onBind(new Intent()) instanceof steptracker.stepcounter.pedometer.utils.ServiceBinder);
    }
}
