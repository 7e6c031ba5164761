/*
 * Parses the events endpoint's answer. Once the server reports success, it stores the three lists
 * in the Warehouse singleton, and EventFragment then reads them back from there as one merged
 * list.
 */
package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;
import com.talbefen.moveon_android.model.beans.VirtualRaceBean;
import com.talbefen.moveon_android.model.beans.VirtualRunBean;
import com.talbefen.moveon_android.model.beans.WorkoutEventBean;

import java.util.ArrayList;
import java.util.List;

/** The events page's lists: virtual runs, virtual races and workout events. */
public class EventListResp extends BaseResponse {
    /**
     * Null when the body lacks it; isValid then returns false and writes nothing to the Warehouse.
     */
    public Events viewAObject;

    public static class Events {
        public List<VirtualRunBean> virtualRuns;
        public List<VirtualRaceBean> virtualRaces;
        public List<WorkoutEventBean> workoutEvents;
    }

    /** Loads the three lists into the Warehouse (an absent list as an empty one). */
    @Override
    public boolean isValid(BaseActivity activity) {
        if (!getCode() || viewAObject == null) return false;
        // The setters chain on the Warehouse. Each absent list is replaced by a new empty one, so
        // a successful load never stores null.
        Warehouse.getInstance()
                .setVirtualRunList(viewAObject.virtualRuns != null ? viewAObject.virtualRuns : new ArrayList<>())
                .setVirtualRaceList(viewAObject.virtualRaces != null ? viewAObject.virtualRaces : new ArrayList<>())
                .setWorkoutEventList(viewAObject.workoutEvents != null ? viewAObject.workoutEvents : new ArrayList<>());
        return true;
    }

    @Override
    public boolean onError(BaseActivity activity) {
        // Reports the error as not handled and shows nothing.
        return false;
    }
}
