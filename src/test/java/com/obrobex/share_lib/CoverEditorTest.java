/*
 * Opens ShareActivity under Robolectric and checks the cover editor. The grid must hold two picker
 * cells followed by one cell per cover id in the shared EditorState. The background view must
 * still draw after the background is cleared.
 */
package com.obrobex.share_lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obrobex.share_lib.view.BgView;

import steptracker.stepcounter.pedometer.TestCaches;
import unnamed.EditorState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverEditorTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void theCoverEditorOpensWithThePickCellsAndItsCovers() {
        // visible() attaches the window, so the grid is laid out and creates its child views.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().visible().get();
        // Runs the tasks posted to the main looper, so the grid's cells exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = activity.findViewById(ShareLibRes.IdRes.share_select_cover_list);
        // camera and gallery cells, then one cell per cover (the default background at least)
        int covers = EditorState.getInstance().coverIds.size();
        // Cell 0 is the pick-photo cell and cell 2 is the first cover, which must show a drawable.
        assertEquals(2 + covers, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(ShareLibRes.IdRes.share_pick_photo).getVisibility());
        ImageView cover = grid.getChildAt(2).findViewById(ShareLibRes.IdRes.share_cover_preview);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(cover.getDrawable());
    }

    @Test
    public void aPhotoThatCouldNotBeReadLeavesTheEditorDrawing() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // What the picker's loader stores for an image it can't decode.
        EditorState.getInstance().background = null;
        BgView bgView = activity.findViewById(ShareLibRes.IdRes.bg_view);
        bgView.resetMatrix();
        // The test passes as long as resetMatrix and draw throw nothing with a null background;
        // there is no assertion.
        bgView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
