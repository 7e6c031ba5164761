/*
 * Shows the details of one virtual run, passed in the intent. It loads the full details from the
 * server by the event's id and lets the user share a link to the event. Sharing requires a valid
 * session; without one, the share button opens the login screen instead. The invite code is built
 * when the button is tapped and kept in a field, so the asynchronous link callback can put it into
 * the share message.
 */
package com.talbefen.moveon_android.activity.virtual_run;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HDynamicLink;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.activity.LoginActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.VirtualRunDetailsResp;
import com.talbefen.moveon_android.controller.virtual_run.VirtualRunDetailsCtrl;
import com.talbefen.moveon_android.model.beans.VirtualRunBean;

import java.util.Locale;

public class VirtualRunDetailsActivity extends BaseActivity {
    /**
     * Read from the Upcoming extra, defaulting to false, and exposed through isUpComing.
     */
    boolean isUpComing;
    VirtualRunBean mBean;
    VirtualRunDetailsCtrl mController;
    /**
     * Set in the share click handler just before createDynamicLink; the completion callback reads
     * it from this field.
     */
    String inviteCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_run_details);
        _SetToolbarTitle(getString(R.string.event_details));

        isUpComing = getIntent().getBooleanExtra("Upcoming", false);
        // Created before getEventDetails so that the failure callback can use it.
        mController = new VirtualRunDetailsCtrl(this);
        mBean = (VirtualRunBean) getIntent().getSerializableExtra("Object");
        getEventDetails();

        findViewById(R.id.btnShareEvent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HAPI.getInstance().isValidSession()) {
                    // Prefixes the member id with MV, so id 123 gives MV123.
                    inviteCode = String.format("MV%1$s",
                            Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getId());

                    // Fills in the invite code, the fixed category virtualRun and the event id, in
                    // that order.
                    String httpsRefLink = String.format("https://share.example/eventLink?invitedBy=%1$s&eventCategory=%2$s&eventId=%3$s",
                            inviteCode, "virtualRun", mBean.getId());

                    createDynamicLink(httpsRefLink);
                } else {
                    Intent loginIntent = new Intent(VirtualRunDetailsActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });
    }

    void getEventDetails() {
        // Without a bean no request is made and no loading dialog is shown, so the controller
        // never receives details.
        if (mBean != null) {
            HLoading.Dialog.Show(this);
            // The event id is formatted into the URL template using the default locale.
            HAPI.getInstance().Get(new Container(String.format(Locale.getDefault(), C.URL.App.GET_VIRTUAL_RUN_DETAILS, mBean.getId()))
                    .setHeaders(HAPI.getInstance().getHeader())
                    .setOnResult(new OnResultListener() {
                        @Override
                        public void OnResult(Boolean status, Container container, Geeksone geeksone, Exception e) {
                            HLoading.Dialog.Hide();
                            if (status) {
                                VirtualRunDetailsResp resp = geeksone.getClazz(VirtualRunDetailsResp.class);
                                if (resp != null) {
                                    // A parsed response is judged by its own isValid with this
                                    // activity.
                                    resp.isValid((BaseActivity) _Activity);
                                }
                            } else {
                                // Only a failed request passes null to the controller; a body that
                                // can't be parsed leads to no call at all.
                                mController.setEventDetails(null);
                            }
                        }
                    }));
        }
    }

    private void createDynamicLink(String url){
        // The dialog is skipped while the activity is finishing, but Hide still runs in the
        // callback.
        if(!isFinishing()){
            HLoading.Dialog.Show(this);
        }

        HDynamicLink.getCreateLinkBuilder(this, url)
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        HLoading.Dialog.Hide();
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            // Uses the inviteCode field set by the click handler, not the
                            // controller's code.
                            String message = HDynamicLink.getShareMessage(VirtualRunDetailsActivity.this, inviteCode, shortLink);

                            Intent intent=new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT,"Referral Code");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            startActivity(Intent.createChooser(intent,"Tap to share"));

                        } else {
                            // A failed short-link task shows a toast, and nothing is shared.
                            Toast.makeText(VirtualRunDetailsActivity.this,
                                    "Failed to get referral code.",Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public VirtualRunDetailsCtrl getController() {
        return mController;
    }

    /**
     * Exposes the Upcoming flag read from the intent in onCreate.
     */
    public boolean isUpComing() {
        return isUpComing;
    }
}
