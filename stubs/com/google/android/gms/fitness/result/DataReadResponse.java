// Stand-in for Google Fit (not served): a history read's answer (no buckets, no data sets).
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.List;

public class DataReadResponse {
    private final List<Bucket> mBuckets = new ArrayList<>();
    private final List<DataSet> mDataSets = new ArrayList<>();

    public List<Bucket> getBuckets() {
        return mBuckets;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
