package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.activity.event.EventAdditionalInfoActivity;
import com.talbefen.moveon_android.ipay.CustomPaymentListener;
import com.talbefen.moveon_android.ipay.IPayCtrl;
import com.talbefen.moveon_android.model.beans.MerchandiseOrderBean;

/**
 * The answer to an event registration, shaped like an order's: when an amount is due the screen
 * pays it through iPay, else the registration is done.
 */
public class EventRegistrationResp extends MerchandiseOrderBean {

    @Override
    public boolean isValid(BaseActivity activity) {
        EventAdditionalInfoActivity screen = (EventAdditionalInfoActivity) activity;
        return pay(screen, screen.getController().getPaymentId(), screen::showSuccessDialog);
    }

    /**
     * Shows the server's message when it refused; else starts the payment with the screen as its
     * only listener, or runs done when nothing is due (amounts are in cents).
     */
    protected <T extends BaseActivity & CustomPaymentListener> boolean pay(T activity, String paymentId, Runnable done) {
        if (!getCode()) {
            MDialog.Message(activity, getMessage());
            return false;
        }
        if (getPaymentAmount() > 0) {
            try {
                IPayCtrl.getListener().clear();
                IPayCtrl.getListener().add(activity);
                IPayCtrl.makePayment(activity, getIpayMerchantKey(), getIpayMerchantCode(), getPaymentRefId(),
                        getPaymentAmount() / 100.0, paymentId, getCallbackURL(),
                        Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getName(),
                        "MoveOn Desc",
                        Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getMemberContactInfos().get(0).getEmailAddress(),
                        Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getMemberContactInfos().get(0).getPhoneNo());
            } catch (Exception e) {
                // Without the member's profile there is no one to bill.
                e.printStackTrace();
                MDialog.Message(activity, activity.getString(R.string.error_payment_failed));
            }
        } else {
            done.run();
        }
        return true;
    }
}
