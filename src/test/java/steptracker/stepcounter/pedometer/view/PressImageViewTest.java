/*
 * A Robolectric test of PressImageView's click handling: a press held 2000 ms followed by an
 * immediate tap must fire the click listener exactly once.
 */
package steptracker.stepcounter.pedometer.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PressImageViewTest {

    @Test
    public void aShortTapAfterAHeldClickDoesNotClickAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PressImageView view = new PressImageView(activity);
        activity.setContentView(view);
        // A one-element array lets the anonymous listener increment the count.
        final int[] clicks = {0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });

        press(view, 2000);
        press(view, 0);

        assertEquals(1, clicks[0]);
    }

    /**
     * Sends a down event, advances the main looper by the hold time, sends the up event, then
     * idles 2000 ms so delayed callbacks from this press run before the next one.
     */
    private static void press(PressImageView view, long holdMillis) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }
}
