// Stand-in for Google Fit (not served): the data sets of one time bucket.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class Bucket {
    private final List<DataSet> mDataSets = new ArrayList<>();

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
