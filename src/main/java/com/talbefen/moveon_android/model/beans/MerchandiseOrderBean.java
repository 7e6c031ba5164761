package com.talbefen.moveon_android.model.beans;

import com.talbefen.moveon_android.api.base.BasicResponse;

/**
 * The server's answer to an order (and to a registration): code and message, and when something
 * is due, the amount in cents and what the iPay checkout needs.
 */
public class MerchandiseOrderBean extends BasicResponse {
    private int paymentAmount;
    private String paymentRefId;
    private String ipayMerchantKey;
    private String ipayMerchantCode;
    private String callbackURL;

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentRefId() {
        return paymentRefId;
    }

    public String getIpayMerchantKey() {
        return ipayMerchantKey;
    }

    public String getIpayMerchantCode() {
        return ipayMerchantCode;
    }

    public String getCallbackURL() {
        return callbackURL;
    }
}
