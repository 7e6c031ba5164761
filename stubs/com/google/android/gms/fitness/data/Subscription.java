// Stand-in for Google Fit (not served): a recording subscription to a data type.
package com.google.android.gms.fitness.data;

public class Subscription {
    private final DataType mType;

    public Subscription(DataType type) {
        mType = type;
    }

    public DataType getDataType() {
        return mType;
    }
}
