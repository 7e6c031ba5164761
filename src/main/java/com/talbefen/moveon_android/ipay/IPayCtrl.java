/*
 * Starts an in-app payment through the IPayIH checkout. makePayment copies the caller's merchant
 * credentials, order and customer details into an IPayIHPayment fixed to currency MYR and country
 * MY. It then launches the returned checkout intent for result under IPayResultListener's request
 * code. Merchant key and code constants for staging and production sit alongside, and a static
 * list of CustomPaymentListener objects is exposed to other code.
 */
package com.talbefen.moveon_android.ipay;

import android.app.Activity;
import android.content.Intent;

import com.ipay.IPayIH;
import com.ipay.IPayIHPayment;
import com.talbefen.moveon_android.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class IPayCtrl {

    public static final String STAGING_MERCHANT_KEY = "STAGING_MERCHANT_KEY_PLACEHOLDER";
    public static final String STAGING_MERCHANT_CODE = "STAGING_MERCHANT_CODE_PLACEHOLDER";
    public static final String PRODUCTION_MERCHANT_KEY = "PRODUCTION_MERCHANT_KEY_PLACEHOLDER";
    public static final String PRODUCTION_MERCHANT_CODE = "PRODUCTION_MERCHANT_CODE_PLACEHOLDER";

    /**
     * Shared across the app; getListener hands out this same list object, so callers add and
     * remove listeners on it directly.
     */
    private static List<CustomPaymentListener> mListener = new ArrayList<>();

    public static List<CustomPaymentListener> getListener() {
        return mListener;
    }

    public static void makePayment(
            Activity activity,
            String merchantKey,
            String merchantCode,
            String referenceNo,
            double amount,
            String prodId,
            String backendPostUrl,
            String userName,
            String prodDesc,
            String userEmail,
            String userContactNo
    ) {
        try {
            IPayIHPayment payment = new IPayIHPayment();

            payment.setMerchantKey(merchantKey);
            payment.setMerchantCode(merchantCode);
            payment.setPaymentId(prodId);
            payment.setRefNo(referenceNo);
            // The amount is sent in Java's double text form, so 12.5 becomes "12.5" and 12 becomes
            // "12.0".
            payment.setAmount(String.valueOf(amount));
            payment.setCurrency("MYR");

            payment.setProdDesc(prodDesc);
            payment.setUserName(userName);
            payment.setUserEmail(userEmail);
            payment.setUserContact(userContactNo);
            // The remark carries the app's version name after the text "Android v".
            payment.setRemark("Android v" + BuildConfig.VERSION_NAME);

            payment.setCountry("MY");

            payment.setBackendPostURL(backendPostUrl);
            payment.setActionType("");
            payment.setTokenId("");

            // Checkout only builds the intent; the payment screen opens when the activity starts
            // it, and the result returns to that activity's onActivityResult under the listener's
            // request code.
            Intent checkoutIntent = IPayIH
                    .getInstance()
                    .checkout(payment, activity, new IPayResultListener(), 0);

            // Set the checkout request code
            activity.startActivityForResult(checkoutIntent, IPayResultListener.REQUEST_CODE);
        } catch (Exception e) {
            // Any failure is only printed, so no checkout screen opens and the caller is not told.
            e.printStackTrace();
        }
    }
}
