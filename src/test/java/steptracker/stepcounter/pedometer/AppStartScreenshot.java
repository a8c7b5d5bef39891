/*
 * Starts the app under Robolectric and saves a picture of its first screen. The package manager
 * resolves the launch intent, which names the activity; that activity goes through its full start
 * and gets three seconds of main-looper time. It is then measured, laid out and drawn into a
 * bitmap, which is written as a PNG. Native graphics mode makes the drawing produce real pixels,
 * and the qualifiers fix the display at 720 × 1280 pixels (360 × 640 dp at xhdpi's factor of two).
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test of the suite (README: "Start the app"): starts the app under Robolectric as its host
 * (the manifest's Application, then the launcher activity that the package manager resolves, as
 * the launcher does), lets it settle for three seconds and writes what the screen shows to
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartScreenshot {

    @Test
    public void startAndWriteScreenshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher entry the way a home screen would; a null intent means
        // no activity is declared for launch, which the next assertion reports.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // The resolved component carries only a class name, so the class is loaded by name and
        // narrowed to Activity; a class that is not an activity fails here with
        // ClassCastException.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create and resume and makes the window visible; the
        // launch intent becomes the activity's starting intent.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advancing the paused main looper's clock runs every message posted or delayed within
        // those three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Measured and laid out by hand at the full display size, 720 × 1280 pixels under the
        // class qualifiers, so the decor view has real bounds before it draws.
        screen.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, dm.widthPixels, dm.heightPixels);
        // A new ARGB_8888 bitmap starts transparent, so anything the window leaves undrawn stays
        // transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));

        File out = new File("target/app-start.png");
        // The path is relative to the working directory; mkdirs creates the folder when it is
        // missing and changes nothing when it exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // A non-empty file is the only check; the picture itself is for looking at.
        assertTrue(out.length() > 0);
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
