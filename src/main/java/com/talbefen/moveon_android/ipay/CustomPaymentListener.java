package com.talbefen.moveon_android.ipay;

/**
 * A screen waiting for a payment it started through IPayCtrl. On success object is the payment's
 * reference; on failure it is the message to show.
 */
public interface CustomPaymentListener {
    void onPaymentResult(boolean success, int requestCode, int resultCode, Object object);
}
