/*
 * Checks that tapping the first row of the container screen of type 3 speaks the test tip through
 * text-to-speech. ReminderHelper's singleton is reset by reflection before and after the test, so
 * the test gets its own engine. English is made available, the helper is started and the shadow
 * engine's init listener is called with SUCCESS. The container activity is then built from the
 * intent that startContainer sent, and the first row is clicked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;

import com.jiu.bjjbstep.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class TtsSettingFragmentTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void resetSpeaker() throws Exception {
        Field f = ReminderHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Setting the static field instance to null makes the next getInstance build a new helper
        // and engine.
        f.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // The helper is released before the field is cleared, so the engine from this test is shut
        // down rather than only forgotten.
        ReminderHelper.getInstance(app).release();
        resetSpeaker();
    }

    @Test
    public void testVoiceRowSpeaksTheTestTipThroughTheEngine() throws Exception {
        resetSpeaker();
        // English is registered before start(app) creates the engine, so the language check sees
        // it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ReminderHelper.getInstance(app).start(app);
        // The shadow engine keeps the init listener without calling it, so the test reports a
        // successful init itself.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                .onInit(TextToSpeech.SUCCESS);

        ContainerActivity.startContainer(app, 3, false);
        // startContainer only records the intent. The activity is built from that intent so its
        // extras reach the screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_list);
        // MeasureSpec 0 is UNSPECIFIED in both directions. The fixed layout after it gives
        // position 0 a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.ttslib_test_result_tip),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
