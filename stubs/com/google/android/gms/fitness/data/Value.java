// Stand-in for Google Fit (not served): one field's value.
package com.google.android.gms.fitness.data;

public class Value {
    private final int mValue;

    public Value(int value) {
        mValue = value;
    }

    public int asInt() {
        return mValue;
    }
}
