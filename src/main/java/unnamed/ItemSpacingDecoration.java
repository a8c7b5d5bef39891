/*
 * Converts the four dp values to pixels once, then gives every item the same offsets.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the same space, given in dp, around every item of a list. */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public ItemSpacingDecoration(Context context, float left, float top, float right, float bottom) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 5 dp at density 1.5 is 7.5, which gives 8 px.
        this.left = Math.round(left * density);
        this.top = Math.round(top * density);
        this.right = Math.round(right * density);
        this.bottom = Math.round(bottom * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets apply to each item separately, so neighbors are bottom plus top apart; 8 and 8
        // give 16 px between rows.
        outRect.set(left, top, right, bottom);
    }
}
