/*
 * A plain mutable holder. A new one has Java's zero and null defaults until its setters are
 * called.
 */
package unnamed;

/**
 * One card of the Health tab: its setting type, the view type that picks the card layout (0 water,
 * 1 weight chart, 2 BMI), the texts it shows and a number (cups shown or the BMI value).
 */
public class HealthItem {
    private int type;
    private int viewType;
    private String title;
    private CharSequence summary;
    /**
     * A float, so one field holds both a whole cup count and a fractional BMI.
     */
    private float value;
    /**
     * Extra texts for the card, kept as the array given.
     */
    private CharSequence[] sequences;
    private Object extra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public CharSequence[] getSequences() {
        return sequences;
    }

    public void setSequences(CharSequence[] sequences) {
        this.sequences = sequences;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
