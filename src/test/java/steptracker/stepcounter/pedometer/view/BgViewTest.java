/*
 * Checks that BgView's pinch zoom keeps the image point between the fingers fixed. A 1000×1000
 * view shows a 500×500 bitmap and is drawn once before any touch. Two-finger events are then fed
 * through dispatchTouchEvent, and the draw matrix is read back. The bitmap fills the view at scale
 * 2 (500 to 1000), and doubling the finger distance doubles that to the asserted 4.
 */
package steptracker.stepcounter.pedometer.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class BgViewTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void pinchZoomsAroundThePointBetweenTheFingers() {
        BgView view = new BgView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        view.setImage(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
        view.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 600, 600));
        // The pointer index 1 is shifted into the action bits to mark the second finger going
        // down. Both pointers are passed, with the first still at (600, 600).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 600, 800, 800));
        // The fingers spread to twice their distance around the same middle, (700, 700).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 500, 900, 900));

        float[] values = new float[9];
        view.getDrawMatrix().getValues(values);
        assertEquals(4f, values[Matrix.MSCALE_X], 1e-4);
        // The image point under the fingers' middle stays there: 700 - 2 * 700.
        assertEquals(-700f, values[Matrix.MTRANS_X], 1e-3);
        assertEquals(-700f, values[Matrix.MTRANS_Y], 1e-3);
    }

    /**
     * Builds an event from x,y pairs, giving pointer ids 0, 1, … in order. An odd trailing value
     * is dropped because count is xy.length / 2.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0. Meta state, button state, device, edge flags, source and
        // flags are all 0, and the precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
