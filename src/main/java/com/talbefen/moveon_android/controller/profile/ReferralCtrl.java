/*
 * Fills the referral screen. The invite code is built once in the constructor from the cached
 * profile, and ReferralResp later pushes the invite count through setInviteCount.
 */
package com.talbefen.moveon_android.controller.profile;

import android.widget.Button;
import android.widget.TextView;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.activity.profile.ReferralActivity;
import com.talbefen.moveon_android.api.response.ProfileResp;

/** The referral screen: the member's invite code ("MV" and the member id) and the invite count. */
public class ReferralCtrl extends BaseController {
    ReferralActivity mActivity;
    public Button btnReferralInvite;
    /**
     * Null when no profile is cached; then the code label is left as the layout set it.
     */
    public String inviteCode;
    TextView tvInviteCode, tvInviteCount;

    public ReferralCtrl(BaseActivity activity) {
        super(activity);
        mActivity = (ReferralActivity) activity;
        btnReferralInvite = mActivity.find(R.id.btnReferralInvite);
        tvInviteCode = mActivity.findTextView(R.id.tvInviteCode);
        tvInviteCount = mActivity.findTextView(R.id.tvInviteCount);

        ProfileResp profileResp = Warehouse.getInstance().getProfileResp();
        if (profileResp != null && profileResp.getViewAObject() != null) {
            // For example, member id 42 gives "MV42".
            inviteCode = "MV" + profileResp.getViewAObject().getMember().getId();
            tvInviteCode.setText(inviteCode);
        }
    }

    public void setInviteCount(int count) {
        // A failed count request arrives here as 0.
        tvInviteCount.setText(String.valueOf(count));
    }
}
