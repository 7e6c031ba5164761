/*
 * Drives the settings screen: social and store links, logout, a push-notification switch, the
 * version label and the member's email. The constructor binds the views, registers this class as
 * click listener for the five rows and restores the switch from shared preferences. Flipping the
 * switch writes the new value back under the same key and updates the OneSignal subscription, so
 * the stored flag and the push subscription change together. The email comes from the profile
 * response held by the Warehouse singleton.
 */
package com.talbefen.moveon_android.controller.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.activity.profile.SettingsActivity;
import com.onesignal.OneSignal;

public class SettingsCtrl extends BaseController implements View.OnClickListener {
    public LinearLayout llFacebook, llTwitter, llPlayStore, llLogOut, llPush;
    SettingsActivity mActivity;
    public TextView tvVersion, tvEmailAddress;
    Switch swPush;

    public SettingsCtrl(BaseActivity activity) {
        super(activity);
        this.mActivity = (SettingsActivity) activity;

        llFacebook = mActivity.find(R.id.llLikeFacebook);
        llTwitter = mActivity.find(R.id.llFollowTwitter);
        llPlayStore = mActivity.find(R.id.llRatePlaystore);
        tvVersion = mActivity.find(R.id.tv_version_number);
        llLogOut = mActivity.find(R.id.llLogOut);
        llPush = mActivity.find(R.id.llPush);
        swPush = mActivity.find(R.id.swPush);

        // The version label comes from the build's version name, not from the installed package.
        tvVersion.setText(mActivity.getString(R.string.version) + " " + BuildConfig.VERSION_NAME);

        tvEmailAddress = mActivity.find(R.id.tvEmailAddress);

        llFacebook.setOnClickListener(this);
        llTwitter.setOnClickListener(this);
        llPlayStore.setOnClickListener(this);
        llLogOut.setOnClickListener(this);
        llPush.setOnClickListener(this);

        setTvEmailAddress();

        // The switch defaults to on when nothing has been stored yet. Its state is set before the
        // listener is attached, so restoring it neither rewrites the preference nor calls
        // OneSignal.
        swPush.setChecked(mActivity._SharedPreferences.getBoolean("53D67694B76FB", true));
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes asynchronously, and the key matches the one read above, so the
                // next time the screen opens it restores this value.
                mActivity._SharedPreferences.edit().putBoolean("53D67694B76FB", isChecked).apply();
                OneSignal.setSubscription(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            // Tries the Play Store app's market URI first. If no activity can handle it, the
            // ActivityNotFoundException path opens the web store page for the same package in a
            // Custom Tab.
            case R.id.llRatePlaystore:
                Intent intent = null;
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mActivity.getPackageName()));
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    customTabsIntent.launchUrl(mActivity,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
                }
                break;
            case R.id.llFollowTwitter:
                customTabsIntent.launchUrl(mActivity, Uri.parse("https://instagram.com/samplebrand"));
                break;
            case R.id.llLikeFacebook:
                Uri facebookUri = Uri.parse("https://www.facebook.com/samplebrand");
                try {
                    ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                    if (applicationInfo.enabled) {
                        facebookUri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/samplebrand");
                    }
                } catch (PackageManager.NameNotFoundException ignored) {

                }
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, facebookUri));
                break;
            case R.id.llLogOut:
                mActivity.logout();
                break;
            case R.id.llPush:
                // Tapping the row toggles the switch through performClick, which fires the
                // checked-change listener, so the preference and the subscription stay in step.
                swPush.performClick();
                break;
        }
    }

    /**
     * Walks the profile response down to the first contact info's email. Any null link or an empty
     * contact list throws, the exception is printed, and the label keeps its previous text; being
     * public, it can be run again to refresh the label.
     */
    public void setTvEmailAddress() {
        try {
            tvEmailAddress.setText(Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getMemberContactInfos().get(0).getEmailAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
