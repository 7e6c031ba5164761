/*
 * Handles sign-up. The create button validates the fields through RegisterCtrl and posts its
 * RegisterRequest without the session headers. On a success code, the same request goes to
 * LoginActivity.signIn, so the new account is logged in straight away. Facebook sign-in is
 * attached to the proceed button through LoginActivity.registerFacebook, and onActivityResult
 * forwards every result to the controller's callback manager so that flow can complete.
 */
package com.talbefen.moveon_android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.controller.RegisterCtrl;
import com.talbefen.moveon_android.model.RegisterRequest;

/** Creates an account from RegisterCtrl's checked fields, then signs in with it. */
public class RegisterActivity extends BaseActivity {
    public RegisterCtrl mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mController = new RegisterCtrl(this);
        mController.btnCreate.setOnClickListener(v -> {
            // Invalid fields stop here, before any loading dialog or request.
            if (!mController.validateRegisterInfo()) return;
            final RegisterRequest request = mController.getRegisterRequest();
            HLoading.Dialog.Show(this);
            HAPI.getInstance().POST(new Container(C.URL.App.REGISTER).setRequestBody(request)
                    .setOnResult((status, container, geeksone, e) -> {
                        // The loading dialog is hidden before either branch, so a failure never
                        // leaves it on screen.
                        HLoading.Dialog.Hide();
                        BasicResponse resp = status ? geeksone.getClazz(BasicResponse.class) : null;
                        // On a failed status or a false code, the raw response text from geeksone
                        // is shown in a message dialog.
                        if (resp != null && resp.getCode()) LoginActivity.signIn(this, C.URL.App.LOGIN, request);
                        else MDialog.Message(this, geeksone.getResponse());
                    }));
        });
        LoginActivity.registerFacebook(this, mController.btnProceed, mController.getCallBackManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mController.getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }
}
