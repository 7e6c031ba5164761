package com.ipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iPay88 checkout SDK (not served), a billing stand-in: it answers each checkout
 * through its delegate, on the main thread after the checkout is started, unpaid unless a test has
 * called setPaid(true). The returned intent opens nothing here.
 */
public class IPayIH {
    /** Told the checkout's outcome; the message says why a payment was not made. */
    public interface ResultDelegate {
        void onPaymentResult(boolean paid, IPayIHPayment payment, String message);
    }

    private static IPayIH sInstance;
    private boolean mPaid;

    public static synchronized IPayIH getInstance() {
        if (sInstance == null) sInstance = new IPayIH();
        return sInstance;
    }

    /** For tests only: whether the next checkouts are paid. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public Intent checkout(IPayIHPayment payment, Activity activity, ResultDelegate delegate, int language) {
        final boolean paid = mPaid;
        new Handler(Looper.getMainLooper()).post(() -> delegate.onPaymentResult(paid, payment,
                paid ? null : "Payment of MYR " + payment.getAmount() + " was not made."));
        return new Intent("com.ipay.CHECKOUT");
    }
}
