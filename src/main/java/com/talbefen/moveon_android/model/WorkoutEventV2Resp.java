/*
 * Adds one list to BasicResponse. viewAObject has no initializer, so getViewAObject returns null
 * until the response fills it.
 */
package com.talbefen.moveon_android.model;

import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.model.beans.WorkoutV2Bean;

import java.util.List;

/** The upcoming competitions of the workout page. */
public class WorkoutEventV2Resp extends BasicResponse {
    private List<WorkoutV2Bean> viewAObject;

    public List<WorkoutV2Bean> getViewAObject() {
        return viewAObject;
    }
}
