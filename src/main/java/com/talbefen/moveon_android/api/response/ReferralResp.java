package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.activity.profile.ReferralActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;

/** The number of members who signed up with the signed-in member's invite code. */
public class ReferralResp extends BaseResponse {
    public int viewAObject;

    /** Shows the count on the referral screen; a failed answer shows 0. */
    @Override
    public boolean isValid(BaseActivity activity) {
        ((ReferralActivity) activity).mController.setInviteCount(getCode() ? viewAObject : 0);
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        return false;
    }
}
