/*
 * Checks that sendFeedbackEmail starts an ACTION_SEND_MULTIPLE mail. Its text must begin with the
 * user's message, its subject must include the app name, and its single attachment must be the
 * crash log shared through the FileProvider authority with read permission granted. crash.log is
 * written in the crash directory first, so there is a file to attach.
 */
package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class EmailUtilsTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void feedbackMailCarriesTheMessageAndTheCrashLogThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // try-with-resources closes the writer, so "boom" is on disk before the mail is built.
        try (FileWriter log = new FileWriter(new File(CrashLogger.getCrashDir(activity), "crash.log"))) {
            log.write("boom");
        }

        EmailUtils.sendFeedbackEmail(activity, "Steps stop at night");

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Steps stop at night"));
        // Exactly one stream means only the crash log is attached; FLAG_GRANT_READ_URI_PERMISSION
        // lets the receiving app open its content URI.
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("com.jiu.bjjbstep.fileprovider", files.get(0).getAuthority());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(com.jiu.bjjbstep.R.string.app_name)));
    }
}
