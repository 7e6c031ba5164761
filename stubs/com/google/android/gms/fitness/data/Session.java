// Stand-in for Google Fit (not served): a named workout session.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    private String mName, mIdentifier, mDescription, mActivity;
    private long mStartMillis;

    public String getIdentifier() {
        return mIdentifier;
    }

    public static class Builder {
        private final Session mSession = new Session();

        public Builder setName(String name) {
            mSession.mName = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mSession.mIdentifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            mSession.mDescription = description;
            return this;
        }

        public Builder setActivity(String activity) {
            mSession.mActivity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            mSession.mStartMillis = unit.toMillis(time);
            return this;
        }

        /**
         * This stub builds with no checks and hands back the same session each time; Google Fit
         * refuses to build a session that has no start time.
         */
        public Session build() {
            return mSession;
        }
    }
}
