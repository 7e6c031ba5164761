package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunAdditionalInfoActivity;

/** The answer to a virtual run registration: paid through iPay when an amount is due. */
public class VirtualRunRegistrationResp extends EventRegistrationResp {

    @Override
    public boolean isValid(BaseActivity activity) {
        VirtualRunAdditionalInfoActivity screen = (VirtualRunAdditionalInfoActivity) activity;
        return pay(screen, screen.getController().getPaymentId(), screen::showSuccessDialog);
    }
}
