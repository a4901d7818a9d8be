/* Stand-in for the PayPal Android SDK (billing), com.paypal.android.sdk.payments: what is to be
 * paid: the product's id (sent as the order's product_id), the amount and its currency, and a short
 * description for the buyer. */
package com.paypal.android.sdk.payments;

import java.math.BigDecimal;

public class PayPalPayment {

    final String mProductId;
    final BigDecimal mAmount;
    final String mCurrencyCode;
    final String mShortDescription;

    /**
     * The SDK's constructor takes no product id; it takes a payment intent last.
     */
    public PayPalPayment(String productId, BigDecimal amount, String currencyCode, String shortDescription) {
        mProductId = productId;
        mAmount = amount;
        mCurrencyCode = currencyCode;
        mShortDescription = shortDescription;
    }
}
