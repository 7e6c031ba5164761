/*
 * Carries a profile payload and, when the base response's code check passes, hands it to the
 * controller of whichever screen asked for it; when the check fails it passes null instead.
 */
package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.activity.AccountActivity;
import com.talbefen.moveon_android.activity.profile.ProfileActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;
import com.talbefen.moveon_android.model.beans.ProfileBean;

public class ProfileResp extends BaseResponse {

    public ProfileBean viewAObject;

    public ProfileBean getViewAObject() {
        return viewAObject;
    }

    public void setViewAObject(ProfileBean viewAObject) {
        this.viewAObject = viewAObject;
    }

    @Override
    public boolean isValid(BaseActivity activity) {

        // Any activity that is not a ProfileActivity is cast to AccountActivity, so this response
        // must only be used from those two screens.
        if (getCode()) {
            //Get Profile Info
            if (activity instanceof ProfileActivity) {
                ((ProfileActivity) activity).mController.setProfileInfo(viewAObject);
            } else {
                ((AccountActivity) activity).mController.setAccountInfo(viewAObject);
            }
        } else {

            if (activity instanceof ProfileActivity) {
                ((ProfileActivity) activity).mController.setProfileInfo(null);
            } else {
                ((AccountActivity) activity).mController.setAccountInfo(null);
            }
        }

        // Returns true on both branches, while onError always returns false.
        return true;
    }

    @Override
    public boolean onError(BaseActivity activity) {

        return false;
    }
}
