/* Stand-in for the PayPal Android SDK (billing), com.paypal.android.sdk.payments: where payments
 * go. In the stand-in the environment is the address of the billing service's API, e.g.
 * "http://127.0.0.1:8999/paypal"; orders are made under {environment}/orders. */
package com.paypal.android.sdk.payments;

public class PayPalConfiguration {

    private String mEnvironment;

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    String getEnvironment() {
        return mEnvironment;
    }
}
