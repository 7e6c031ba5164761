/*
 * Sets up the login screen: the activity constructor binds the views, labels the version with the
 * server stored in preferences, renders the terms text with clickable privacy and terms links, and
 * sets the Facebook button's read permissions. onClick routes taps on sign-up, forgot-password,
 * close and the version label. Tapping the version label repeatedly opens a hidden server picker
 * that stores the choice and restarts the app. getCallBackManager hands out one lazily created
 * Facebook CallbackManager.
 */
package com.talbefen.moveon_android.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.util.Common;
import com.talbefen.moveon_android.activity.ForgotPasswordActivity;
import com.talbefen.moveon_android.activity.LoginActivity;
import com.talbefen.moveon_android.activity.RegisterActivity;

import java.util.Arrays;
import java.util.Locale;

public class LoginCtrl extends BaseController implements View.OnClickListener {

    LoginActivity mActivity;
    public LoginButton btnProceed;
    public Button btnLogin;
    public EditText etEmail, etPassword;
    TextView tvForgotPassword, tvSignUp, tvVersionName, tvTnc;
    TextInputLayout tilEmail, tilPassword;
    ImageView ivClose;
    CallbackManager mCallBackManager;
    /**
     * Stored SERVER_HOST value, defaulting to 2; 0, 1 and 2 line up with the picker's STAGE, UAT
     * and PROD entries.
     */
    int mAppMode;
    /**
     * Counts version-label taps, starting at 1 so that the tenth tap opens the host picker.
     */
    int mClickCount = 1;

    /**
     * Only calls the base constructor, so mActivity and every view field stay null on this path.
     */
    public LoginCtrl(BaseFragment fragment) {
        super(fragment);
    }

    public LoginCtrl(BaseActivity activity) {
        super(activity);
        mActivity = (LoginActivity) activity;
        btnLogin = mActivity.find(R.id.btnLogin);
        btnProceed = mActivity.find(R.id.btnProceed);
        etEmail = mActivity.find(R.id.etEmail);
        etPassword = mActivity.find(R.id.etPassword);
        tilEmail = mActivity.find(R.id.tilEmail);
        tilPassword = mActivity.find(R.id.tilPassword);
        ivClose = mActivity.find(R.id.ivClose);
        tvTnc = mActivity.find(R.id.tvTnc);
        tvSignUp = mActivity.find(R.id.tvSignUp);
        tvForgotPassword = mActivity.find(R.id.tvForgetPassword);
        tvVersionName = mActivity.find(R.id.tvVersionName);

        mAppMode = mActivity._SharedPreferences.getInt("SERVER_HOST", 2);

        tvSignUp.setText(Html.fromHtml(mActivity.getString(R.string.login_sign_up)));
        // Example: mode 0 gives a version label ending in (S), 1 ends in (U), and any other value,
        // including the default 2, ends in (P).
        tvVersionName.setText("V" + BuildConfig.VERSION_NAME + (mAppMode == 0 ? " (S)" : mAppMode == 1 ? " (U)" : " (P)"));

        // The privacy and terms URLs are each C.HOST joined to a BuildConfig path and passed as
        // the two format arguments of the login_tnc string.
        String tnc = String.format(Locale.getDefault(), mActivity.getString(R.string.login_tnc), C.HOST + BuildConfig.PrivacyURL, C.HOST + BuildConfig.TNCURL);
        // Auto-linking is turned off so only the HTML anchors become links, and LinkMovementMethod
        // makes those anchors respond to taps.
        tvTnc.setAutoLinkMask(0);
        tvTnc.setText(Html.fromHtml(tnc));
        tvTnc.setMovementMethod(LinkMovementMethod.getInstance());
        tvTnc.setLinkTextColor(mActivity.getResources().getColor(R.color.TextPrimaryDark));

        tvSignUp.setOnClickListener(this);
        tvVersionName.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // The Facebook button requests the public profile and email permissions when the user
        // signs in through it.
        btnProceed.setReadPermissions(Arrays.asList("public_profile", "email"));
    }

    private void showHostPickerDialog() {
        final CharSequence items[] = new CharSequence[]{"STAGE", "UAT", "PROD"};
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("Select your desired server")
                .setSingleChoiceItems(items, mAppMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The new value is written before the restart so the relaunched app reads
                        // it; a loading dialog then shows for 1000 ms before the picker is
                        // dismissed and Common.restartApp runs.
                        mActivity._SharedPreferences.edit().putInt("SERVER_HOST", which).apply();
                        HLoading.Dialog.Show(mActivity);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HLoading.Dialog.Hide();
                                dialog.dismiss();
                                Common.restartApp(mActivity);
                            }
                        }, 1000);

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Creates the manager on the first call and returns the same instance on every later call.
     */
    public CallbackManager getCallBackManager() {
        if (mCallBackManager == null) {
            mCallBackManager = CallbackManager.Factory.create();
        }
        return mCallBackManager;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvForgetPassword:
                // Forgot-password and sign-up each finish the login screen after starting the next
                // one, so pressing back there does not return here.
                mActivity.startActivity(new Intent(mActivity, ForgotPasswordActivity.class));
                mActivity.finish();
                break;
            case R.id.tvSignUp:
                mActivity._Application.sendEvent(2, "Sign Up", "Clicked", "");
                mActivity.startActivity(new Intent(mActivity, RegisterActivity.class));
                mActivity.finish();
                break;
            case R.id.tvVersionName:
                // Trace: the first nine taps raise the count from 1 to 10, each logged; the tenth
                // tap sees 10 and opens the picker, and because the count is never reset, every
                // later tap opens it again.
                if (mClickCount < 10) {
                    mClickCount++;
                    Log.e("Debug", String.valueOf(mClickCount));
                } else {
                    showHostPickerDialog();
                }
                break;
            case R.id.ivClose:
                mActivity.finish();
                break;
            default:
                break;
        }
    }
}
