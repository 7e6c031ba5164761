/*
 * Turns one iPay checkout outcome into a listener call: paid becomes RESULT_OK with the payment's
 * reference number, otherwise RESULT_CANCELED with the SDK's message.
 */
package com.talbefen.moveon_android.ipay;

import android.app.Activity;

import com.ipay.IPayIH;
import com.ipay.IPayIHPayment;

import java.util.ArrayList;

/** Receives the checkout's outcome and hands it to every listener registered with IPayCtrl. */
public class IPayResultListener implements IPayIH.ResultDelegate {
    public static final int REQUEST_CODE = 1901;

    @Override
    public void onPaymentResult(boolean paid, IPayIHPayment payment, String message) {
        // Loops over a snapshot, so listeners added or removed during a callback don't change this
        // loop.
        for (CustomPaymentListener listener : new ArrayList<>(IPayCtrl.getListener())) {
            listener.onPaymentResult(paid, REQUEST_CODE, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    paid ? payment.getRefNo() : message);
        }
    }
}
