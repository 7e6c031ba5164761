// Stand-in for Google Fit (not served): a history read, aggregated into time buckets.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private DataType mAggregate;
    private long mBucketMillis, mStartMillis, mEndMillis;

    public static class Builder {
        private final DataReadRequest mRequest = new DataReadRequest();

        public Builder aggregate(DataType type) {
            mRequest.mAggregate = type;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            mRequest.mBucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            mRequest.mStartMillis = unit.toMillis(start);
            mRequest.mEndMillis = unit.toMillis(end);
            return this;
        }

        /**
         * This stub builds with no checks; Google Fit throws when no time range or nothing to read
         * has been set.
         */
        public DataReadRequest build() {
            return mRequest;
        }
    }
}
