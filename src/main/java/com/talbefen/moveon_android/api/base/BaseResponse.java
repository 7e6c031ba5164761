package com.talbefen.moveon_android.api.base;

import com.talbefen.moveon_android.acore.base.BaseActivity;

import java.io.Serializable;

/**
 * Every answer of the server carries code (true on success), errorCode and message. isValid hands
 * a good answer to its screen; onError handles a failed one.
 */
public abstract class BaseResponse implements Serializable {
    private boolean code;
    private String errorCode;
    private String message;

    public boolean getCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public abstract boolean isValid(BaseActivity activity);

    public abstract boolean onError(BaseActivity activity);
}
