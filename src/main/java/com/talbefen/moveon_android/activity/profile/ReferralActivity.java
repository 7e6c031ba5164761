/*
 * Runs the referral screen. On creation it asks the server for the number of successful invites.
 * When the invite button is tapped, it builds a referral URL from the controller's invite code,
 * turns it into a short dynamic link and opens a share chooser with a message around that link.
 * Each network call shows the loading dialog first, and each callback hides it before handling the
 * result.
 */
package com.talbefen.moveon_android.activity.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HDynamicLink;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.ReferralResp;
import com.talbefen.moveon_android.controller.profile.ReferralCtrl;

public class ReferralActivity extends BaseActivity {
    /**
     * Built in onCreate before the click listener is set, because that listener reads this
     * controller's btnReferralInvite and inviteCode.
     */
    public ReferralCtrl mController;

    LinearLayout llBottomSheet;
    LinearLayout llCancel;
    LinearLayout llCreditCard;
    LinearLayout llFpx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_activity);
        _SetToolbarTitle(getString(R.string.referral));

        // Must come before the listener setup below, which dereferences mController.
        mController = new ReferralCtrl(this);

        mController.btnReferralInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String httpsRefLink = String.format("https://share.example/referralCode?invitedBy=%1$s",
                        mController.inviteCode);

                createDynamicLink(httpsRefLink);
            }
        });

        // Runs once for each creation of the activity; nothing else here refreshes the count.
        getSuccessfulInviteCount();
    }

    private void getSuccessfulInviteCount() {
        HLoading.Dialog.Show(this);

        HAPI.getInstance().Get(new Container(C.URL.App.GET_SUCCESSFUL_INVITES)
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult(new OnResultListener() {
                    @Override
                    public void OnResult(Boolean status, Container container, Geeksone geeksone, Exception e) {
                        HLoading.Dialog.Hide();
                        if (status) {
                            ReferralResp resp = geeksone.getClazz(ReferralResp.class);
                            if (resp != null) {
                                // A parsed response goes to its own isValid with this activity,
                                // and no count is set here. Zero is set only when the body can't
                                // be parsed or the request fails.
                                resp.isValid(ReferralActivity.this);
                            }else {
                                mController.setInviteCount(0);
                            }
                        } else {
                            mController.setInviteCount(0);
                        }
                    }
                }));
    }

    private void createDynamicLink(String url) {
        // The dialog is skipped while the activity is finishing, but the callback still calls
        // Hide.
        if (!isFinishing()) {
            HLoading.Dialog.Show(this);
        }

        HDynamicLink.getCreateLinkBuilder(this, url)
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        HLoading.Dialog.Hide();
                        if (task.isSuccessful()) {
                            // The short link is only read after isSuccessful, so getResult is not
                            // reached on a failed task.
                            Uri shortLink = task.getResult().getShortLink();
                            // getShareMessage combines the invite code with the short link into
                            // the shared text.
                            String message = HDynamicLink.getShareMessage(ReferralActivity.this, mController.inviteCode, shortLink);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Referral Code");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            // createChooser lets the user pick the target app for each share.
                            startActivity(Intent.createChooser(intent, "Tap to share"));

                        } else {
                            // Any failure to build the short link ends here with a toast, and
                            // nothing is shared.
                            Toast.makeText(ReferralActivity.this,
                                    "Failed to get referral code.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
