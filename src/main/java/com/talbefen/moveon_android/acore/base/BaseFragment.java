/*
 * Gives each page its host activity and the default preferences once it is attached, plus helpers
 * that reach the page's views, toasts and dialogs through them.
 */
package com.talbefen.moveon_android.acore.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/** Base of the pages: its activity, the default preferences and its inflated root view. */
public class BaseFragment extends Fragment {
    public BaseActivity _mActivity;
    public SharedPreferences _mSharedPreferences;
    public View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other activity fails this cast with
        // ClassCastException.
        _mActivity = (BaseActivity) context;
        _mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public View find(int id) {
        // mRootView has to be assigned before find is called; otherwise this throws
        // NullPointerException.
        return mRootView.findViewById(id);
    }

    public void _Toast(String message) {
        Toast.makeText(_mActivity, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public AlertDialog.Builder _GetAlertDialogBuilder(String message) {
        return new AlertDialog.Builder(_mActivity).setMessage(message);
    }
}
