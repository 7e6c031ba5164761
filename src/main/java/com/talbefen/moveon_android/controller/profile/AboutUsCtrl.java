/*
 * Drives the About Us screen: it binds the privacy, terms, see-more and email views, embeds a
 * YouTube player and opens policy documents in a Custom Tab. The constructor wires everything
 * once, registering this class as click listener for the three link views and as the player's
 * initialization callback. Player setup completes asynchronously through the success or failure
 * callback. A long press on the email text copies the contact address to the clipboard.
 */
package com.talbefen.moveon_android.controller.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.activity.profile.AboutUsActivity;

public class AboutUsCtrl extends BaseController implements View.OnClickListener, YouTubePlayer.OnInitializedListener {
    /**
     * Request code handed to the recoverable-error dialog so its result can be told apart in the
     * activity's result handling.
     */
    private static final int RECOVERY_REQUEST = 1;
    LinearLayout llPrivacy, llTerms;
    TextView tvSeeMore, tvEmail;
    AboutUsActivity mActivity;
    YouTubePlayerSupportFragment mYouTubeView;
    public AboutUsCtrl(BaseActivity activity) {
        super(activity);
        this.mActivity = (AboutUsActivity) activity;
        llPrivacy = mActivity.find(R.id.llPrivacyPolicy);
        llTerms = mActivity.find(R.id.llTermsCondition);
        tvSeeMore = mActivity.find(R.id.tvSeeMore);
        tvEmail = mActivity.find(R.id.tvEmail);
        llPrivacy.setOnClickListener(this);
        llTerms.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);

        // The fragment is looked up in the activity's layout; if the layout has no such fragment,
        // the player is never initialized and neither callback fires.
        mYouTubeView =
                (YouTubePlayerSupportFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        if (mYouTubeView != null) {
            mYouTubeView.initialize(mActivity.getString(R.string.youtube_api_key), this);
        }

        //clickable 'see more' text
        tvSeeMore.setText(Html.fromHtml(mActivity.getString(R.string.see_more)));

        tvEmail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //copy email
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the address from the string resource rather than the TextView's text, so
                // the clipboard gets the configured contact address.
                ClipData clip = ClipData.newPlainText("Email", mActivity.getString(R.string.about_contact_email));
                clipboard.setPrimaryClip(clip);
                mActivity._Toast(mActivity.getString(R.string.copied));
                // Returning true consumes the long press, so it is not treated as an ordinary
                // click as well.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // A fresh Custom Tab intent is built on every click. Each case opens a PDF under C.HOST,
        // and the see-more link opens the same terms document as the terms row.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.llPrivacyPolicy:
                customTabsIntent.launchUrl(mActivity, Uri.parse(C.HOST + "/pdf/virtual_run_policy_sample.pdf"));
                break;
            case R.id.llTermsCondition:
                customTabsIntent.launchUrl(mActivity, Uri.parse(C.HOST + "/pdf/terms_and_condition_sample.pdf"));
                break;
            case R.id.tvSeeMore:
                customTabsIntent.launchUrl(mActivity, Uri.parse(C.HOST + "/pdf/terms_and_condition_sample.pdf"));
                break;
        }
    }

    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its previous video state; otherwise the configured video is
        // cued, which loads it without starting playback.
        if (!wasRestored) {
            player.cueVideo(mActivity.getString(R.string.youtube_video_id));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's own resolution dialog, and any other failure only
        // shows a short toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(mActivity, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.youtube_player_error), Toast.LENGTH_SHORT).show();
        }
    }
}
