/*
 * Shows one event's details and lets a signed-in member share it. onCreate reads the "Upcoming"
 * flag and a WorkoutEventBean from the intent, creates EventDetailsCtrl, and fetches details by
 * the bean's id. A parsed response is passed to its isValid along with this activity, while a
 * failed call hands null to the controller's setEventItem. The share button builds an invite link,
 * shortens it through HDynamicLink and opens a share chooser, or opens the login screen when there
 * is no valid session. getController and isUpComing expose the controller and the flag.
 */
package com.talbefen.moveon_android.activity.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HDynamicLink;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.activity.LoginActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.EventDetailsResp;
import com.talbefen.moveon_android.controller.event.EventDetailsCtrl;
import com.talbefen.moveon_android.model.beans.WorkoutEventBean;

import java.util.Locale;

public class EventDetailsActivity extends BaseActivity {

    EventDetailsCtrl mController;
    /**
     * Taken from the "Upcoming" extra, and false when that extra is absent.
     */
    boolean isUpComing;
    WorkoutEventBean mBean;

    /**
     * Set on each share click before the link is built, and read again in the completion callback
     * to build the share message.
     */
    String inviteCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_registration);
        _SetToolbarTitle(getString(R.string.event_details));

        isUpComing = getIntent().getBooleanExtra("Upcoming", false);
        mController = new EventDetailsCtrl(this);
        mBean = (WorkoutEventBean) getIntent().getSerializableExtra("Object");
        getEventDetails();
        findViewById(R.id.btnShareEvent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HAPI.getInstance().isValidSession()){
                    // The member id from the stored profile gets a fixed prefix; for example, id
                    // 42 gives "MV42".
                    inviteCode = "MV" + Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getId();
                    // The positional arguments fill invitedBy with the invite code, eventCategory
                    // with the fixed "event" and eventId with the bean's id. For example, MV42 and
                    // event 7 give invitedBy=MV42, eventCategory=event and eventId=7.
                    String link = String.format("https://share-link.example/eventLink?invitedBy=%1$s&eventCategory=%2$s&eventId=%3$s", inviteCode, "event", mBean.getId());
                    createDynamicLink(link);
                }else{
                    Intent intent = new Intent(EventDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    void getEventDetails() {
        // Nothing is requested, and no loading shown, when no bean was passed.
        if (mBean != null) {
            HLoading.Dialog.Show(_Activity);
            Log.e("Debug", new Gson().toJson(mBean));

            // The event id is placed into the URL template using the default locale.
            HAPI.getInstance().Get(new Container(String.format(Locale.getDefault(), C.URL.App.GET_EVENT_DETAILS, mBean.getId())).setHeaders(HAPI.getInstance().getHeader()).setOnResult(new OnResultListener() {
                @Override
                public void OnResult(Boolean status, Container container, Geeksone geeksone, Exception e) {
                    HLoading.Dialog.Hide();

                    if (status) {
                        EventDetailsResp eventDetailsResp = geeksone.getClazz(EventDetailsResp.class);
                        if(eventDetailsResp != null) {
                            // A successful call whose body parses to null does nothing more; the
                            // loader is already hidden.
                            eventDetailsResp.isValid((BaseActivity) _Activity);
                        }
                    } else {
                        // A failed request passes null so the controller can handle the case where
                        // no details were loaded.
                        mController.setEventItem(null);
                    }

                }
            }));
        }
    }

    private void createDynamicLink(String link) {
        // The loader is only shown while the activity isn't finishing, but the completion callback
        // hides it in both outcomes.
        if (!isFinishing()) {
            HLoading.Dialog.Show(this);
        }
        HDynamicLink.getCreateLinkBuilder(this, link)
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        HLoading.Dialog.Hide();
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            String message = HDynamicLink.getShareMessage(EventDetailsActivity.this, inviteCode, shortLink);
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Referral Code");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            // The chooser lets the user pick an app. The subject is fixed to
                            // "Referral Code" and the text comes from
                            // HDynamicLink.getShareMessage.
                            startActivity(Intent.createChooser(sendIntent, "Tap to share"));
                        } else {
                            // A failed short-link request only shows a toast; no share sheet
                            // opens.
                            Toast.makeText(EventDetailsActivity.this, "Failed to get referral code.", Toast.LENGTH_LONG).show();
                        }
                    }


                });

    }

    public EventDetailsCtrl getController() {
        return mController;
    }

    public boolean isUpComing() {
        return isUpComing;
    }

}
