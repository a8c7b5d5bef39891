/*
 * Tests downloading a zip through ModelDownloader from a local folder named by the
 * firebase.storage.dir system property. storeCoverZip writes a small zip with a version.txt entry
 * into a new temp folder and points the property at it. runDownload starts the download and
 * collects progress messages on the main looper until it ends. After each test the property is put
 * back to the value read when the test object was created, so later tests see the folder they
 * expect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class ModelDownloaderTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    /** pom.xml names the shipped storage folder for every test; these tests use folders of their own. */
    private final String shippedStorage = System.getProperty("firebase.storage.dir");

    @After
    public void restoreStorage() {
        // A property that was unset at the start must be cleared, not set, because
        // System.setProperty rejects a null value.
        if (shippedStorage == null) {
            System.clearProperty("firebase.storage.dir");
        } else {
            System.setProperty("firebase.storage.dir", shippedStorage);
        }
    }

    /** Progress values that reach the handler, in order, until the download ends (-1 or above 100). */
    static List<Integer> runDownload(Context context, ModelDownloader downloader) throws Exception {
        final List<Integer> progress = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 32769 carry progress, in arg1; other messages are
                // ignored.
                if (msg.what == 32769) {
                    progress.add(msg.arg1);
                }
            }
        };
        // start must report false here, meaning no finished download yet; restartDownload is then
        // called to fetch the file.
        assertFalse(downloader.start(context, handler, null));
        downloader.restartDownload(context);
        // Polls up to 200 times with 10 ms sleeps and stops once more than two values have arrived
        // and the last is below 0 or above 100; otherwise it returns whatever arrived before the
        // loop ran out.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int last = progress.isEmpty() ? 0 : progress.get(progress.size() - 1);
            if (progress.size() > 2 && (last < 0 || last > 100)) {
                break;
            }
            Thread.sleep(10);
        }
        return progress;
    }

    /** Points the storage stand-in at a new folder whose res/cover_image.zip has this version text. */
    static void storeCoverZip(String version) throws Exception {
        // Each call uses a fresh temp folder, so no test sees another test's zip.
        File storage = Files.createTempDirectory("storage").toFile();
        File zip = new File(storage, "res/cover_image.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("version.txt"));
            out.write(version.getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("res/lose.png"));
            // A second entry of three bytes gives the zip content besides the version file.
            out.write(new byte[]{1, 2, 3});
        }
        System.setProperty("firebase.storage.dir", storage.getPath());
    }

    @Test
    public void coverZipIsFetchedFromTheStorageFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeCoverZip("1");

        ModelDownloader downloader = new ModelDownloader("res/cover_image.zip", "cover_image.zip", 1);
        List<Integer> progress = runDownload(context, downloader);

        // 101, one above 100, is the last value reported for a finished download.
        assertEquals(101, (int) progress.get(progress.size() - 1));
        assertTrue(downloader.isDownloaded(context));
        // A new downloader for the same file sees the stored copy, so its start returns true.
        assertTrue(new ModelDownloader("res/cover_image.zip", "cover_image.zip", 1).start(context, new Handler(Looper.getMainLooper()), null));
    }

    @Test
    public void aVersionLineEndingInANewlineStillCounts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Version text with a trailing newline must still match the expected version 1.
        storeCoverZip("1\n");

        ModelDownloader downloader = new ModelDownloader("res/cover_image.zip", "cover_image.zip", 1);
        runDownload(context, downloader);
        assertTrue(downloader.isDownloaded(context));
    }

    @Test
    public void missingStoredFileReportsFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty temp folder, so the requested file does not exist.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty").toFile().getPath());

        ModelDownloader downloader = new ModelDownloader("assets/images_2.zip", "images.zip", 1);
        List<Integer> progress = runDownload(context, downloader);

        // -1 is the last value reported for a failed download.
        assertEquals(-1, (int) progress.get(progress.size() - 1));
        assertFalse(downloader.isDownloaded(context));
    }
}
