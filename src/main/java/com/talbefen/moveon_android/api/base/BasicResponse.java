package com.talbefen.moveon_android.api.base;

import com.talbefen.moveon_android.acore.base.BaseActivity;

/** Any answer read only for its code, errorCode and message. */
public class BasicResponse extends BaseResponse {

    @Override
    public boolean isValid(BaseActivity activity) {
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        return false;
    }
}
