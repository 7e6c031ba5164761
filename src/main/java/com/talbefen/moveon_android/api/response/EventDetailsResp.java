package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.activity.event.EventDetailsActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;
import com.talbefen.moveon_android.model.beans.EventDetailsBean;

/** One event's details, for EventDetailsActivity. */
public class EventDetailsResp extends BaseResponse {
    public EventDetailsBean viewAObject;

    /** The screen's controller gets the details, or null when the server refused. */
    @Override
    public boolean isValid(BaseActivity activity) {
        ((EventDetailsActivity) activity).getController().setEventItem(getCode() ? viewAObject : null);
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        return false;
    }
}
