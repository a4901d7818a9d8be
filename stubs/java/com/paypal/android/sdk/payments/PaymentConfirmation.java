/* Stand-in for the PayPal Android SDK (billing), com.paypal.android.sdk.payments: an order as the
 * billing service reports it: its id and its status ("CREATED" until paid, "COMPLETED" once paid). */
package com.paypal.android.sdk.payments;

public class PaymentConfirmation {

    public static final String STATE_COMPLETED = "COMPLETED";

    private final String mOrderId;
    private final String mState;

    PaymentConfirmation(String orderId, String state) {
        mOrderId = orderId;
        mState = state;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getState() {
        return mState;
    }
}
