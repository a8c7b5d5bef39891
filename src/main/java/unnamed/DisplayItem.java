/*
 * Carries the data for one displayed entry (label, hint, summary, primary and secondary texts, a
 * bitmap icon, size and spacing numbers, counts, a priority and an arbitrary tag) as a mutable
 * holder. Its setters do no validation, and each getter returns exactly what was stored.
 */
package unnamed;

import android.graphics.Bitmap;

public class DisplayItem {
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    private int badgeCount;
    private CharSequence hint;
    private int kind;
    private int width;
    /**
     * Any object may be stored here; getTag returns it as Object, so callers must cast it back to
     * the type they stored.
     */
    private Object tag;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * directly without the accessor; primaryText is declared the same way.
     */
    CharSequence secondaryText;
    private CharSequence label;
    private CharSequence summary;
    private int priority;
    private int height;
    private int padding;
    private int offset;
    private int total;
    private int count;
    private Bitmap icon;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Keeps only the ordinal, so getKind returns an int, and reordering the SettingItem constants
     * shifts the meaning of kinds already stored.
     */
    public void setKind(SettingItem settingItem) {
        this.kind = settingItem.ordinal();
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }
    CharSequence primaryText;
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public int getKind() {
        return kind;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPrimaryText(CharSequence primaryText) {
        this.primaryText = primaryText;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSecondaryText(CharSequence secondaryText) {
        this.secondaryText = secondaryText;
    }

    public int getOffset() {
        return offset;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getHeight() {
        return height;
    }

    public int getPadding() {
        return padding;
    }

    public CharSequence getPrimaryText() {
        return primaryText;
    }

    public CharSequence getSecondaryText() {
        return secondaryText;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public Object getTag() {
        return tag;
    }
}
