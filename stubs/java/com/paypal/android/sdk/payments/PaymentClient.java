/* Stand-in for the PayPal Android SDK (billing), com.paypal.android.sdk.payments: a plain stand-in
 * with no payment sheet. createOrder makes an order at the billing service
 * (POST {environment}/orders, JSON product_id, amount, currency) and reports it as the service
 * answers, unpaid ("CREATED"); getOrder asks the service for an order's status again
 * (GET {environment}/orders/{id}). Nothing here can mark an order paid: only the billing service
 * reports "COMPLETED". Calls run one at a time on a worker thread and are reported on the main
 * thread; after shutdown nothing more is reported. */
package com.paypal.android.sdk.payments;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentClient {

    private static final String TAG = PaymentClient.class.getSimpleName();
    private static final int TIMEOUT = 30000;

    public interface Callback {
        void onConfirmation(PaymentConfirmation confirmation);

        void onFailure(Exception e);
    }

    private final PayPalConfiguration mConfiguration;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mShutdown;

    public PaymentClient(PayPalConfiguration configuration) {
        mConfiguration = configuration;
    }

    public void createOrder(final PayPalPayment payment, Callback callback) {
        run(callback, new Call() {
            @Override
            public JSONObject execute() throws IOException, JSONException {
                JSONObject order = new JSONObject();
                order.put("product_id", payment.mProductId);
                order.put("amount", payment.mAmount);
                order.put("currency", payment.mCurrencyCode);
                Log.d(TAG, "order for " + payment.mShortDescription + ": " + order);
                return request("POST", mConfiguration.getEnvironment() + "/orders", order.toString());
            }
        });
    }

    public void getOrder(final String orderId, Callback callback) {
        run(callback, new Call() {
            @Override
            public JSONObject execute() throws IOException, JSONException {
                return request("GET", mConfiguration.getEnvironment() + "/orders/"
                        + URLEncoder.encode(orderId, "UTF-8"), null);
            }
        });
    }

    public void shutdown() {
        mShutdown = true;
        mExecutor.shutdownNow();
    }

    private interface Call {
        JSONObject execute() throws IOException, JSONException;
    }

    private void run(final Callback callback, final Call call) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = call.execute();
                    final PaymentConfirmation confirmation = new PaymentConfirmation(
                            answer.getString("id"), answer.getString("status"));
                    report(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConfirmation(confirmation);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "billing call failed", e);
                    report(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private void report(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mShutdown) {
                    runnable.run();
                }
            }
        });
    }

    private static JSONObject request(String method, String address, String body)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            Log.d(TAG, method + " " + address + " -> " + code);
            if (code / 100 != 2) {
                throw new IOException("billing service answered " + code + " to " + method + " " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
