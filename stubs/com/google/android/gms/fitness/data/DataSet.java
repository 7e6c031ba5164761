// Stand-in for Google Fit (not served): the readings of one data type (none here).
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final DataType mType;
    private final List<DataPoint> mPoints = new ArrayList<>();

    public DataSet(DataType type) {
        mType = type;
    }

    public DataType getDataType() {
        return mType;
    }

    public List<DataPoint> getDataPoints() {
        return mPoints;
    }

    public boolean isEmpty() {
        return mPoints.isEmpty();
    }
}
