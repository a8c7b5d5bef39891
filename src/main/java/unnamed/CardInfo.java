/*
 * Holds plain card settings (capacity, caption, limit, mode, depth, position and an enabled flag)
 * as a mutable holder whose setters store values with no checks between them.
 */
package unnamed;

public class CardInfo {
    private int capacity;
    private CharSequence caption;
    private int limit;
    private int mode;
    private int depth;
    private int position;
    private boolean enabled;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Stores the constant's ordinal, not the constant, so getMode returns an int and reordering
     * the SettingItem constants changes what already stored modes mean.
     */
    public void setMode(SettingItem settingItem) {
        this.mode = settingItem.ordinal();
    }

    public void setCaption(CharSequence caption) {
        this.caption = caption;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getMode() {
        return mode;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public CharSequence getCaption() {
        return caption;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
