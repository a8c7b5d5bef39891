/*
 * Passes clicks on to onSingleClick, but drops any click that comes within one second of the last
 * click that was passed on.
 */
package unnamed;

import android.view.View;

import java.util.Calendar;

abstract public class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0L;

    abstract public void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Dropped clicks leave lastClickTime unchanged, so the one-second window counts from the
        // last accepted click; a gap of exactly 1000 ms is still dropped.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }
}
