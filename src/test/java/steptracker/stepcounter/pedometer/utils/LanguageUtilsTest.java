/*
 * Checks that LanguageUtils turns a saved index into the app's locale. Index 14 applied to the
 * resources gives French, its name and tag, and an unchanged font scale of 1.0. An index with no
 * entry falls back to the device locale.
 */
package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedLanguageIsAppliedToTheResources() {
        LanguageUtils.saveLanguage(app, 14);
        LanguageUtils.applyLanguage(app);

        Configuration config = app.getResources().getConfiguration();
        assertEquals("fr", config.getLocales().get(0).getLanguage());
        assertEquals("Français", LanguageUtils.getLanguageName(app));
        assertEquals("fr", LanguageUtils.getCurrentLanguageTag(app));
        assertEquals(1.0f, config.fontScale, 0f);
    }

    @Test
    public void unknownSavedIndexFallsBackToTheDeviceLanguage() {
        // With the device locale set to pt_BR and the unknown index 99 saved, the lookup resolves
        // to index 4 and the tag pt_BR.
        app.getResources().getConfiguration().setLocale(new Locale("pt", "BR"));
        LanguageUtils.saveLanguage(app, 99);

        assertEquals(4, LanguageUtils.getLanguageIndex(app));
        assertEquals("pt_BR", LanguageUtils.getLanguageTag(app, false));
        // Swedish has no own fallback tag: the fallback list maps it to English.
        LanguageUtils.saveLanguage(app, 9);
        assertEquals("en", LanguageUtils.getLanguageTag(app, true));
    }
}
