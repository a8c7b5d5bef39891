// Stand-in for Google Fit's DataPoint: field values over a time interval.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final Map<Field, Value> values = new HashMap<>();
    private long timestampMillis, startMillis, endMillis;

    DataPoint() {
    }

    public DataPoint setTimestamp(long time, TimeUnit unit) {
        timestampMillis = unit.toMillis(time);
        return this;
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    /**
     * Any field gets a Value in this stub, while Fit throws for a field outside the point's data
     * type.
     */
    public Value getValue(Field field) {
        Value v = values.get(field);
        if (v == null) {
            v = new Value();
            values.put(field, v);
        }
        return v;
    }

}
