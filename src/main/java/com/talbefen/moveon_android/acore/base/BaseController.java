package com.talbefen.moveon_android.acore.base;

/** Base of the controllers, which hold a screen's views and logic for an activity or a page. */
public class BaseController {
    public BaseActivity _mActivity;
    public BaseFragment _mFragment;

    public BaseController() {
    }

    public BaseController(BaseActivity activity) {
        _mActivity = activity;
    }

    public BaseController(BaseFragment fragment) {
        _mFragment = fragment;
        _mActivity = fragment._mActivity;
    }
}
