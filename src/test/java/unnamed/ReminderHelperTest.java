/*
 * Tests ReminderHelper's text-to-speech handling with Robolectric's shadow engine. setUp clears
 * the helper's static singleton by reflection so each test gets a new helper and engine, marks US
 * English as available and sets the app locale to it. Tests then queue text and fire the engine's
 * init listener by hand with SUCCESS or ERROR. Each checks what was spoken, whether TtsManager
 * reports speech as usable, and which activity was started.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class ReminderHelperTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The private static instance is reset to null; without this, getInstance would return the
        // helper from an earlier test along with its old engine.
        Field f = ReminderHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        app.getResources().getConfiguration().setLocale(Locale.US);
    }

    /**
     * The most recently created shadow engine is taken to be the one the helper uses.
     */
    private ShadowTextToSpeech engine() {
        return Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void textWaitsForTheEngineAndIsSpokenInOrderOnceReady() {
        ReminderHelper helper = ReminderHelper.getInstance(app);
        final boolean[] told = {false};
        helper.callback = new ReminderHelper.TtsCallback() {
            @Override
            public void onComplete() {
                told[0] = true;
            }
        };
        helper.speakText(app, "one", false);
        helper.speakText(app, "two", false);
        // Nothing is spoken before init, so both texts must be held, in order, until then.
        assertTrue(engine().getSpokenTextList().isEmpty());

        // The test fires the engine's init callback itself; the held texts must be spoken when it
        // runs.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(Arrays.asList("one", "two"), engine().getSpokenTextList());
        assertTrue(told[0]);
        assertTrue(TtsManager.getInstance().canUse(app));
    }

    @Test
    public void immediateTextDropsWhatIsQueued() {
        ReminderHelper helper = ReminderHelper.getInstance(app);
        helper.speakText(app, "old", false);
        // true marks this text as immediate: the queued old text is dropped, and only now is
        // spoken after init.
        helper.speakText(app, "now", true);
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(Arrays.asList("now"), engine().getSpokenTextList());
    }

    @Test
    public void failedStartOpensTheEngineScreenAndRestartsWhenItReturns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderHelper helper = ReminderHelper.getInstance(activity);
        // The helper is given Activity.class as the screen to open on failure, so the started
        // intent can be matched by that class name.
        helper.setHelperClass(Activity.class);
        helper.start(activity);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        engine().getOnInitListener().onInit(TextToSpeech.ERROR);

        assertFalse(TtsManager.getInstance().canUse(activity));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());

        // Request code 1002 with RESULT_OK must make the helper create a new engine, seen as a
        // different last instance.
        helper.onActivityResult(activity, 1002, Activity.RESULT_OK, null);
        assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void missingVoiceDataOpensTheInstaller() {
        // Japanese is not marked available in setUp, so init succeeds but the language is missing.
        app.getResources().getConfiguration().setLocale(Locale.JAPAN);
        ReminderHelper helper = ReminderHelper.getInstance(app);
        helper.start(app);
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertFalse(TtsManager.getInstance().canUse(app));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        // The helper asks for voice data through the standard ACTION_INSTALL_TTS_DATA intent.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, started.getAction());
    }
}
