/*
 * Sends credit and quiz requests to a remote web service through the shared asynchronous HTTP
 * client from Engine, and passes the parsed results back to the owning GamblingDetailActivity.
 * Each public method builds its URL with Configuration.url and issues either a GET or a JSON POST.
 * Its response callbacks then call the view's show, showRemainCredit, showBuyItems or submitted
 * methods, and where an onFinish override exists it hides the loading indicators. The only state
 * is the view reference given at construction, which every callback reads after its request
 * returns.
 */
package com.velbetix.ui.gambling;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamblingDetailPresenter {

    private static final String TAG = GamblingDetailPresenter.class.getSimpleName();

    /**
     * Set once in the constructor and read from the network callbacks, never from the calling
     * thread's own code path.
     */
    private GamblingDetailActivity mView;

    public GamblingDetailPresenter(GamblingDetailActivity view) {
        mView = view;
    }

    /**
     * Builds a GET URL by appending userId, the fixed amount 1, productId and a text label,
     * separated by commas; for example user "u7" and product "p3" give ".../Acquire/u7,1,p3,"
     * followed by the label.
     */
    public void charge(String userId, String productId) {
        String url = Configuration.url("http://203.0.113.10:8999/CreditWebService/Acquire/")
                + userId + ",1," + productId + ",充值";
        Log.d(TAG, "url:" + url);
        Engine.getHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response:" + response);
                // The response body must be a bare integer, which is shown as the remaining
                // credit; any other text makes parseInt throw inside the callback.
                int value = Integer.parseInt(response);
                mView.showRemainCredit(value);
            }

            // onFinish runs after either success or failure, so the loading view and the progress
            // dialog are both cleared whatever the outcome.
            @Override
            public void onFinish() {
                mView.dismissLoading();
                mView.closeProgress();
            }
        });
    }

    /**
     * Milliseconds since the epoch as a decimal string; one value is shared between the Timestamp
     * field and the token input.
     */
    private String getTimeStamp() {
        Date d = new Date();
        return String.valueOf(d.getTime());
    }

    /**
     * Concatenates the fixed prefix, userId, productId and timestamp with no separators and hashes
     * the result with EncyptUtil.md5, so the token is tied to exactly those three values in the
     * request body.
     */
    private String getToken(String userId, String productId, String timestamp) {
        // salt + uid + pid + timestamp
        String text = "TOKEN_SALT_PLACEHOLDER" + userId + productId + timestamp;
        return EncyptUtil.md5(text);
    }

    public void chargeSafely(String userId, String productId, String orderId, String productName) {
        String url = Configuration.url("http://203.0.113.10:8999/CreditWebService/PostAcquire");
        Log.d(TAG, "url:" + url);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("AcquireOrderId", orderId);
            jsonObj.put("Amount", 1);
            jsonObj.put("DeviceModel", "Android");
            jsonObj.put("DeviceVersion", "1.2");
            jsonObj.put("ProductId", productId);
            jsonObj.put("ProductName", productName);
            // The timestamp is read once and reused, because a second getTimeStamp call could
            // return a different millisecond and the token would then not match the Timestamp
            // field.
            String timestamp = getTimeStamp();
            jsonObj.put("Timestamp", timestamp);
            jsonObj.put("UserId", userId);
            jsonObj.put("Token", getToken(userId, productId, timestamp));
            Log.d(TAG, jsonObj.toString());
            StringEntity se;
            try {
                // If UTF-8 is reported unsupported the method returns without sending, so no
                // callback runs and the loading indicators are not dismissed here.
                se = new StringEntity(jsonObj.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            // Posts the JSON body with an application/json content type and a null context
            // argument.
            Engine.getHttpClient().post(null, url, se, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, "okay, charge safely successfully;");
                            Log.d(TAG, "response:" + response);
                            int value = Integer.parseInt(response);
                            mView.showRemainCredit(value);
                        }

                        @Override
                        public void onFinish() {
                            Log.d(TAG, "charge done");
                            mView.dismissLoading();
                            mView.closeProgress();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the product list as a JSON array, maps each element into a BuyItem through JsonUtil
     * and hands the list to the view; onFinish only logs, so no loading indicator is hidden here.
     */
    public void loadBuyItems() {
        String url = Configuration.url("http://203.0.113.10:8999/creditwebservice/QueryProductList/2");
        Log.d(TAG, "url:" + url);
        Engine.getHttpClient().get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.d(TAG, "load buy item successfully");
                Log.d(TAG, "json array size:" + jsonArray.length());
                List<BuyItem> buyItems = JsonUtil.listFromJsonArray(BuyItem.class, jsonArray);
                mView.showBuyItems(buyItems);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "load buy items done");
            }
        });
    }

    /**
     * Appends userId to the query path; the integer body goes to the view's show, and onFinish
     * hides only the loading view, not the progress dialog.
     */
    public void load(String userId) {
        String url = Configuration.url("http://203.0.113.10:8999/CreditWebService/Query/") + userId;
        Log.d(TAG, "url:" + url);
        Engine.getHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response:" + response);
                int value = Integer.parseInt(response);
                mView.show(value);
            }

            @Override
            public void onFinish() {
                mView.dismissLoading();
            }
        });
    }

    /**
     * Posts the user's chosen result and stake for a quiz.
     */
    public void submit(String quizId, String userId, int selectionItem, int amount, String title, int scheduleId, String selectItemName, int quizType) {
        // The stake goes in UserPayout, the chosen option both as the index UserResult and as the
        // text UserResultStr; if a put fails, the exception is printed and the partly filled
        // object is still posted.
        String url = Configuration.url("http://203.0.113.10:8999/QuizWebService/MapUserQuiz");

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("QuizId", quizId);
            jsonObj.put("UserId", userId);
            jsonObj.put("UserPayout", amount);
            jsonObj.put("UserResultStr", selectItemName);
            jsonObj.put("UserResult", selectionItem);
            jsonObj.put("QuizTitle", title);
            jsonObj.put("QuizType", quizType);
            jsonObj.put("ScheduleId", scheduleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity se;
        try {
            Log.d(TAG, jsonObj.toString());
            se = new StringEntity(jsonObj.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                "application/json"));
        Log.d(TAG, "url:" + url);
        // There is no onFinish override, so this method never hides loading itself; the raw
        // response string is passed unchanged to the view's submitted method.
        Engine.getHttpClient().post(null, url, se, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "submitted okay, response:" + response);
                        mView.submitted(response);
                    }
                }
        );
    }
}
