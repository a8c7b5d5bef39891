/*
 * Holds one workout step's display fields and cycles through its texts as time passes. Text timing
 * comes from per-text counts turned into lazily cached running totals. When the counts total zero,
 * are missing or do not match the texts, timing comes from a fixed interval instead. Each setter
 * that affects timing clears the cache, and copy makes a shallow clone.
 */
package unnamed;

import java.util.ArrayList;

public class WorkoutSegment implements Cloneable {
    public String code;
    public String name;
    public String subtitle;
    public String detail;
    public String unit;
    public ArrayList<String> messages;
    public int amount;
    public int defaultSeconds;
    public float speed;
    private int interval;
    private int[] cumulative = null;
    private int cumulativeTotal = 0;

    private ArrayList<Integer> counts;

    private ArrayList<String> texts;

    /**
     * Amounts in unit "s" are divided by four, so 20 gives 5.0; other units return the amount
     * unchanged.
     */
    public float getDuration() {
        if ("s".equals(unit)) {
            return amount / 4.0F;
        }
        return (float) amount;
    }

    /**
     * Counts [3, 2] give cumulative [3, 5] and a total of 5. Missing lists or a size mismatch
     * leave an empty array and a total of 0.
     */
    private void buildCumulative() {
        if (cumulative == null) {
            if (counts == null || texts == null || counts.size() != texts.size()) {
                cumulative = new int[0];
                cumulativeTotal = 0;
                return;
            }
            cumulative = new int[counts.size()];
            int sum = 0;
            for (int i = 0; i < cumulative.length; i++) {
                int c = counts.get(i);
                sum += c;
                cumulative[i] = sum;
            }
            cumulativeTotal = sum;
        }
    }

    public String getText(int code) {
        return texts.size() > code && code >= 0 ? texts.get(code) : "";
    }

    public ArrayList<String> getTexts() {
        return texts;
    }

    public void setTexts(ArrayList<String> t) {
        cumulative = null;
        texts = t;
    }

    // Returns the text index in the low 8 bits and the time left until the next text above them.
    public int getPackedPosition(int position) {
        buildCumulative();
        // Counts path: with totals [3, 5] and position 7, mod 2 falls in slot 0 with 1 left,
        // giving (1 << 8) + 0 = 256.
        if (cumulativeTotal != 0) {
            int mod = position % cumulativeTotal;
            if (cumulative.length == 0) {
                return 256000;
            }
            for (int i = 0; i < cumulative.length; i++) {
                if (mod < cumulative[i]) {
                    int remain = cumulative[i] - mod;
                    return (remain << 8) + i;
                }
            }
        } else {
            // Interval path: with interval 4, three texts and position 9, cycle is 2, 3 units are
            // left and index is 2, giving 770. No texts or a zero interval yields the 256000
            // fallback, whose low 8 bits are 0.
            int size = texts.size();
            if (size == 0 || interval == 0) {
                return 256000;
            }
            int cycle = position / interval;
            int remaining = interval * (cycle + 1) - position;
            int index = cycle % size;
            return (remaining << 8) + index;
        }
        return 256000;
    }

    public void setInterval(int i) {
        cumulative = null;
        interval = i;
    }

    public void setCounts(ArrayList<Integer> arr) {
        cumulative = null;
        counts = arr;
    }

    /**
     * super.clone copies field references, so both objects share the same lists and array. The
     * setters replace references on one object only, but editing a shared list in place affects
     * both. The hand copy in the catch produces the same sharing.
     */
    public WorkoutSegment copy() {
        WorkoutSegment clone;
        try {
            clone = (WorkoutSegment) super.clone();
        } catch (Throwable t) {
            t.printStackTrace();
            clone = new WorkoutSegment();
            clone.code = code;
            clone.name = name;
            clone.subtitle = subtitle;
            clone.detail = detail;
            clone.unit = unit;
            clone.amount = amount;
            clone.defaultSeconds = defaultSeconds;
            clone.speed = speed;
            clone.messages = messages;
            clone.interval = interval;
            clone.texts = texts;
            clone.counts = counts;
            clone.cumulative = cumulative;
            clone.cumulativeTotal = cumulativeTotal;
        }
        return clone;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
