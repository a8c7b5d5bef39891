// Stand-in for Google Fit's Value: one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private int intValue;

    public void setInt(int value) {
        intValue = value;
    }

    public int asInt() {
        return intValue;
    }
}
