/*
 * Collects the options for one dialog as a mutable holder: texts, list items with a selection,
 * colors, icon, enter animation, geometry, flags and a WorkoutSegment callback. Other code fills
 * it through setters and reads it back through getters. Every setter but one stores its argument
 * as given. The exception is the selection pair: setSelectedIndex clamps the index against the
 * current items, and getSelectedItem returns an empty string when the index points nowhere.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

public class DialogOptions {
    private Object payload;
    private int gravity;
    private int maxLines;
    private CharSequence title;
    private int backgroundColor;
    private CharSequence footer;
    private int minWidth;
    private boolean focused;
    private Animation enterAnimation;
    private WorkoutSegment callback;
    private float scale;
    private int minLines;
    private boolean visible;
    private int offsetX;
    private boolean pressed;
    private String[] items;
    private int offsetY;
    private CharSequence message;
    private boolean dimmed;
    private boolean cancelable;
    private Drawable iconDrawable;
    private boolean checked;
    private int selectedIndex;
    private ColorStateList tint;
    private CharSequence subtitle;
    private int elevation;
    private boolean busy;
    /**
     * Boxed, so setDuration can store null even though the initializer starts it at 0; callers
     * that unbox getDuration must allow for that.
     */
    private Integer duration;
    private int style;
    private boolean hidden;
    /**
     * Starts at 0.0 and is stored without any range check by setDimAmount.
     */
    private float dimAmount ;
    private int radius;
    private boolean autoWidth;
    private boolean explicit;
    {
        // These defaults apply to every instance: visible is true, scale is 1.0 and duration is 0.
        // The other values listed here match Java's own defaults, and fields not listed (gravity,
        // items, selectedIndex, cancelable and others) start as zero, null or false.
        visible = true;
        dimmed = false;
        pressed = false;
        focused = false;
        duration = 0;
        dimAmount = 0.0F;
        subtitle = null;
        enterAnimation = null;
        scale = 1.0F;
        style = 0;
        iconDrawable = null;
        elevation = 0;
        radius = 0;
        hidden = false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public WorkoutSegment getCallback() {
        return callback;
    }

    public ColorStateList getTint() {
        return tint;
    }

    public boolean isBusy() {
        return busy;
    }

    public Object getPayload() {
        return payload;
    }

    public int getStyle() {
        return style;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Both offsets are set together here, while they are read back through separate getters.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setTint(ColorStateList colorStateList) {
        this.tint = colorStateList;
    }

    public void setIcon(Drawable icon) {
        this.iconDrawable = icon;
    }

    public void setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
    }

    public void setCallback(final WorkoutSegment workoutSegment) {
        this.callback = workoutSegment;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Replaces the list without re-checking selectedIndex, so an index that was valid for the old
     * list may be out of range for the new one; getSelectedItem guards against that case.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Scale starts at 1.0 from the initializer, and any value is stored as given.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setFooter(CharSequence footer) {
        this.footer = footer;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Unlike visible, cancelable has no initializer and so starts false.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setMinLines(int minLines) {
        this.minLines = minLines;
    }

    public int getMinLines() {
        return minLines;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelectedIndex(int selectedIndex) {
        // An out-of-range index falls back to 0 instead of being rejected. With three items, both
        // 5 and -1 store 0, and with no items any index stores 0. Call setItems first, because the
        // bound comes from the list held at the time of this call.
        int idx = selectedIndex;
        if (idx >= (this.items != null ? this.items.length : 0) || idx < 0) {
            idx = 0;
        }
        this.selectedIndex = idx;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public CharSequence getMessage() {
        return message;
    }

    public String[] getItems() {
        return items;
    }

    public String getSelectedItem() {
        // Checks the index again because items may have changed since it was set. Null items or an
        // out-of-range index give an empty string; for example, index 0 with no items returns "".
        int selectedIndex2 = this.selectedIndex;
        String value = (this.items == null || selectedIndex2 >= this.items.length || selectedIndex2 < 0) ? "" : this.items[selectedIndex2];
        return value;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getGravity() {
        return gravity;
    }

    public CharSequence getFooter() {
        return footer;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public float getScale() {
        return scale;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getIcon() {
        return iconDrawable;
    }

    public int getElevation() {
        return elevation;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * When set, a drop-down value wider than its column may widen the column instead of being
     * cut to it.
     */
    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public boolean isAutoWidth() {
        return autoWidth;
    }

    /** Whether the selected index was chosen by the user rather than detected. */
    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public boolean isExplicit() {
        return explicit;
    }
}
