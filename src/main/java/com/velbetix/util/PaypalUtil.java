/*
 * Runs a two-step PayPal flow through one shared PaymentClient: createOrder makes an order for the
 * product, then getOrder reads that order back, and the listener learns whether its state is
 * STATE_COMPLETED. Each failure callback still reports to the listener, with a null id when no
 * order exists. getPaymentClient creates the client on first use, and stopService shuts it down
 * and clears it so the next pay builds a new one.
 */
package com.velbetix.util;

import android.content.Context;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentClient;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.velbetix.stack.utils.Configuration;

import java.math.BigDecimal;

/**
 * Pays for quiz credit products with PayPal. pay makes an order for the product and reports its id
 * and whether PayPal reports it paid; only a paid order may be charged
 * (GamblingDetailPresenter.chargeSafely with the order id).
 */
public class PaypalUtil {
    private static final String TAG = PaypalUtil.class.getSimpleName();
    private static final String PAYPAL_API = "https://api.paypal.example/paypal";
    private static final String CURRENCY = "CNY";

    private static PaymentClient sPaymentClient;

    public interface OnPayResultListener {
        /**
         * Called on the main thread. orderId is null when no order could be made; paid is true only
         * when PayPal reports the order completed.
         */
        void onPayResult(String orderId, boolean paid);
    }

    /** Makes an order for the product at its price in CNY, then asks PayPal whether it is paid. */
    public static void pay(Context context, String productId, int price, String productName,
            final OnPayResultListener listener) {
        Log.d(TAG, "pay " + productName + " (" + productId + "): " + price + " " + CURRENCY);
        // Kept in a local so both steps use the same client even if stopService clears the field
        // in between.
        final PaymentClient client = getPaymentClient();
        // The whole-number price becomes an exact BigDecimal, e.g. 30 is an order for 30 CNY.
        PayPalPayment payment = new PayPalPayment(productId, new BigDecimal(price), CURRENCY, productName);
        client.createOrder(payment, new PaymentClient.Callback() {
            @Override
            public void onConfirmation(PaymentConfirmation order) {
                final String orderId = order.getOrderId();
                Log.d(TAG, "order " + orderId + " made: " + order.getState());
                client.getOrder(orderId, new PaymentClient.Callback() {
                    @Override
                    public void onConfirmation(PaymentConfirmation confirmation) {
                        Log.d(TAG, "order " + orderId + ": " + confirmation.getState());
                        // Any state other than STATE_COMPLETED, such as a pending one, is reported
                        // as unpaid.
                        listener.onPayResult(orderId,
                                PaymentConfirmation.STATE_COMPLETED.equals(confirmation.getState()));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // The order exists but its state could not be read, so it is reported with
                        // its id as unpaid.
                        listener.onPayResult(orderId, false);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // No order was made, so there is no id to report.
                listener.onPayResult(null, false);
            }
        });
    }

    /** Stops the payment worker; results still on their way are dropped. */
    public static synchronized void stopService(Context context) {
        if (sPaymentClient != null) {
            sPaymentClient.shutdown();
            sPaymentClient = null;
        }
    }

    /**
     * Synchronized together with stopService, so concurrent callers share one client and never see
     * one that is half shut down.
     */
    private static synchronized PaymentClient getPaymentClient() {
        if (sPaymentClient == null) {
            sPaymentClient = new PaymentClient(new PayPalConfiguration().environment(Configuration.url(PAYPAL_API)));
        }
        return sPaymentClient;
    }
}
