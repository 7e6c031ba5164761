package com.talbefen.moveon_android.model;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;
import com.talbefen.moveon_android.model.beans.WorkoutV2Bean;

import java.util.List;

/** The upcoming competitions of the workout page. */
public class WorkoutEventV2Resp extends BaseResponse {
    private List<WorkoutV2Bean> viewAObject;

    public List<WorkoutV2Bean> getViewAObject() {
        return viewAObject;
    }

    @Override
    public boolean isValid(BaseActivity activity) {
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        return false;
    }
}
