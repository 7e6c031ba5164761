/*
 * Signs a member in through two routes that end in one request path: the e-mail form and the
 * Facebook button both call signIn. signIn posts the credentials, keeps the returned API key as
 * the session, fetches the profile with it and closes the screen. Facebook needs onActivityResult
 * to reach the callback manager before its callback runs.
 */
package com.talbefen.moveon_android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cheese.geeksone.core.Container;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonParser;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.api.response.ProfileResp;
import com.talbefen.moveon_android.controller.LoginCtrl;
import com.talbefen.moveon_android.model.RegisterRequest;

import java.util.HashMap;
import java.util.Map;

/** Sign-in with e-mail and password or Facebook; RegisterActivity signs in through it too. */
public class LoginActivity extends BaseActivity {
    public LoginCtrl mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mController = new LoginCtrl(this);
        // The e-mail is trimmed, but the password is sent exactly as typed, spaces included.
        mController.btnLogin.setOnClickListener(v -> signIn(this, C.URL.App.LOGIN, new RegisterRequest()
                .setEmail(mController.etEmail.getText().toString().trim())
                .setPassword(mController.etPassword.getText().toString())));
        registerFacebook(this, mController.btnProceed, mController.getCallBackManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result never reaches the callback registered
        // in registerFacebook.
        mController.getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }

    /** A Facebook login signs in with the account's id, token, name and e-mail. */
    static void registerFacebook(final BaseActivity activity, LoginButton button, CallbackManager manager) {
        button.registerCallback(manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                final AccessToken token = result.getAccessToken();
                // The graph request runs after login and calls back later; if it returns no
                // object, only the id and token are sent.
                GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
                    Map<String, String> body = new HashMap<>();
                    body.put("facebookId", token.getUserId());
                    body.put("accessToken", token.getToken());
                    if (object != null) {
                        body.put("name", object.optString("name"));
                        body.put("email", object.optString("email"));
                    }
                    signIn(activity, C.URL.App.LOGIN_FACEBOOK, body);
                });
                Bundle fields = new Bundle();
                // Asks the graph for only the name and e-mail fields read into the body.
                fields.putString("fields", "name,email");
                request.setParameters(fields);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                MDialog.Message(activity, error.getMessage());
            }
        });
    }

    /**
     * Posts the sign-in; on success keeps the apiKey as "Session" and HAPI's header, loads the
     * profile into the Warehouse and closes the screen. A failed answer shows its message.
     */
    static void signIn(final BaseActivity activity, String url, Object body) {
        // Shown here and hidden on each path below, either after a failure or after the profile
        // answer.
        HLoading.Dialog.Show(activity);
        HAPI.getInstance().POST(new Container(url).setRequestBody(body).setOnResult((status, container, geeksone, e) -> {
            BasicResponse resp = status ? geeksone.getClazz(BasicResponse.class) : null;
            // A failed call, or an answer whose code is false, shows the raw response, which
            // MDialog reduces to its message when it is JSON.
            if (resp == null || !resp.getCode()) {
                HLoading.Dialog.Hide();
                MDialog.Message(activity, geeksone.getResponse());
                return;
            }
            // The key is read from viewAObject.apiKey in the same JSON the BasicResponse was
            // parsed from.
            String session = JsonParser.parseString(geeksone.getJSON()).getAsJsonObject()
                    .getAsJsonObject("viewAObject").get("apiKey").getAsString();
            activity._SharedPreferences.edit().putString("Session", session).apply();
            // The header is set before the profile request, so that request carries the new key.
            HAPI.getInstance().setHeader(session);
            HAPI.getInstance().Get(new Container(C.URL.App.GET_PROFILE).setHeaders(HAPI.getInstance().getHeader())
                    .setOnResult((ok, c, g, ex) -> {
                        // The loading dialog comes down on every outcome of the profile call.
                        HLoading.Dialog.Hide();
                        ProfileResp profile = ok ? g.getClazz(ProfileResp.class) : null;
                        if (profile != null && profile.getCode()) Warehouse.getInstance().setProfileResp(profile);
                        // The screen closes even when the profile load fails, because the session
                        // has already been kept.
                        activity.finish();
                    }));
        }));
    }
}
