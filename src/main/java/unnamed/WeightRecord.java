/*
 * Immutable value holder: all three fields are public and final and are set only by the
 * constructor.
 */
package unnamed;

/**
 * A weight entered for one day: weight in kg and the start of that day in milliseconds.
 */
public class WeightRecord {
    public final long id;
    public final double weight;
    public final long timeMillis;

    public WeightRecord(long id, double weight, long timeMillis) {
        this.id = id;
        this.weight = weight;
        this.timeMillis = timeMillis;
    }
}
