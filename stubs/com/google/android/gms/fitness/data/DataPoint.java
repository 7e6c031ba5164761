// Stand-in for Google Fit (not served): one reading of a data type over a time span.
package com.google.android.gms.fitness.data;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final DataType mType;
    private final long mStartMillis, mEndMillis;
    private final Map<Field, Value> mValues;

    /**
     * This stub builds a point straight from a type and millisecond times; Google Fit builds
     * points from a data source.
     */
    public DataPoint(DataType type, long startMillis, long endMillis, Map<Field, Value> values) {
        mType = type;
        mStartMillis = startMillis;
        mEndMillis = endMillis;
        mValues = values;
    }

    public DataType getDataType() {
        return mType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return mValues.get(field);
    }
}
