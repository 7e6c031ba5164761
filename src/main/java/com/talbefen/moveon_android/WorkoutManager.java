package com.talbefen.moveon_android;

import com.talbefen.moveon_android.model.beans.LocationBean;

/**
 * The workout being recorded or summarised: its LocationBean, which the location receiver fills
 * and the page, the map and the summary read.
 */
public class WorkoutManager {
    private static WorkoutManager mInstance;
    private LocationBean mLocationBean = new LocationBean();

    public static WorkoutManager get() {
        if (mInstance == null) {
            mInstance = new WorkoutManager();
        }
        return mInstance;
    }

    /** Drops the recorded workout; the next one starts with no fixes. */
    public static void reset() {
        mInstance = new WorkoutManager();
    }

    public LocationBean getLocationBean() {
        return mLocationBean;
    }

    public void setLocationBean(LocationBean locationBean) {
        mLocationBean = locationBean;
    }
}
