/*
 * Exercises ShareUtils.shareToApp for apps that the test environment does not have installed. For
 * Twitter the not-installed dialog shows at once, and its other-app button closes it and opens a
 * chooser. For Facebook a progress dialog comes first; once the upload fails it closes and a
 * not-installed dialog naming Facebook follows. Each test registers the app's FileProvider and
 * writes a small image into the images directory. After each test the static path cache is cleared
 * so no folders from that test carry over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.content.FileProvider;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import steptracker.stepcounter.pedometer.utils.FileUtils;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    /**
     * Starts the app's file provider as Android does at launch; FileProvider keeps its paths in a
     * static cache, which would otherwise hold an earlier test's folders.
     */
    public static void attachFileProvider() throws Exception {
        clearFileProviderCache();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.jiu.bjjbstep.fileprovider";
        info.grantUriPermissions = true;
        // create(info) attaches the provider under that authority, as the system does when it
        // reads the manifest.
        Robolectric.buildContentProvider(MyFileProvider.class).create(info);
    }

    @After
    public void forgetFileProvider() throws Exception {
        clearFileProviderCache();
    }

    public static void clearFileProviderCache() throws Exception {
        // sCache is the support FileProvider's private static map, keyed by authority. get(null)
        // reads it because the field is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static String imageFile(Activity activity) throws Exception {
        attachFileProvider();
        // The file holds three bytes; the tests need only a real file at this path.
        File file = new File(FileUtils.getImagesDirectory(activity), "screen_shot.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void appNotInstalledShowsTheDialogThatOffersAnotherApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = imageFile(activity);

        // No package named com.twitter.android exists in Robolectric's package manager, so the
        // not-installed path is taken.
        ShareUtils.shareToApp(activity, "com.twitter.android", path, "title", "subject", "text");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Twitter is not installed",
                ((TextView) dialog.findViewById(R.id.no_app_dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_share_with_other_app).performClick();
        // The button must both close the dialog and start the chooser; both are asserted.
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void failedFacebookUploadClosesTheProgressAndStillOffersTheShare() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = imageFile(activity);

        ShareUtils.shareToApp(activity, "com.facebook.katana", path, "title", "subject", "text");
        Dialog progress = ShadowDialog.getLatestDialog();
        // Facebook goes through an upload with a ProgressDialog before any share is offered.
        assertTrue(progress instanceof ProgressDialog);

        // The upload host can't be reached; the error callback closes the progress.
        for (int i = 0; i < 300 && progress.isShowing(); i++) {
            // Up to 300 rounds of a 50 ms real sleep and a main-looper idle, about 15 seconds in
            // all. The error comes from outside the main looper, and the idle runs the callback it
            // posts.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        // Once the progress closes, the latest dialog is a new one, so its title view must exist.
        Dialog notInstalled = ShadowDialog.getLatestDialog();
        assertNotNull(notInstalled.findViewById(R.id.no_app_dialog_title));
        assertEquals("Facebook is not installed",
                ((TextView) notInstalled.findViewById(R.id.no_app_dialog_title)).getText().toString());
    }
}
