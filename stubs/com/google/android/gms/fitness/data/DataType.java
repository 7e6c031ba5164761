// Stand-in for Google Fit (not served): a kind of Fit data, with its fields.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public class DataType {
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", null);
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", AGGREGATE_STEP_COUNT_DELTA);

    private final String mName;
    private final DataType mAggregateType;

    private DataType(String name, DataType aggregateType) {
        mName = name;
        mAggregateType = aggregateType;
    }

    public String getName() {
        return mName;
    }

    public DataType getAggregateType() {
        return mAggregateType;
    }

    /**
     * Every type here lists only the steps field, while Google Fit lists each type's own fields.
     */
    public List<Field> getFields() {
        return Collections.singletonList(Field.FIELD_STEPS);
    }
}
