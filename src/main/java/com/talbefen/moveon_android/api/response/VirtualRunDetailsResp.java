package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunDetailsActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;
import com.talbefen.moveon_android.model.beans.VirtualRunDetailsBean;

/** One virtual run's details, for VirtualRunDetailsActivity. */
public class VirtualRunDetailsResp extends BaseResponse {
    public VirtualRunDetailsBean viewAObject;

    /** The screen's controller gets the details, or null when the server refused. */
    @Override
    public boolean isValid(BaseActivity activity) {
        ((VirtualRunDetailsActivity) activity).getController().setEventDetails(getCode() ? viewAObject : null);
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        return false;
    }
}
