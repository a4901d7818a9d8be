/*
 * Wraps the Weibo Android SDK. authorize and logout go through the shared Weibo instance. Each API
 * call builds WeiboParameters carrying the access token and sends them through
 * HttpManager.openUrl. No state is kept between calls; the caller passes the token from the
 * authorize bundle every time.
 */
package com.velbetix.network.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo sign-in and the Weibo API calls the app makes: the account's profile, posting a status
 * with or without a picture, and following an account. getWeiboUserName, uploadTextMsg and
 * friendShipCreate block, so callers run them off the main thread.
 */
public class WeiboClient {
    private static final String TAG = WeiboClient.class.getSimpleName();
    private static final String URL_STATUSES_UPDATE = "https://api.weibo.com/2/statuses/update.json";
    private static final String URL_STATUSES_UPLOAD = "https://api.weibo.com/2/statuses/upload.json";
    private static final String URL_FRIENDSHIPS_CREATE = "https://api.weibo.com/2/friendships/create.json";

    public interface OnFriendshipCreateResultListemer {
        void onSuccess();

        void onFail();
    }

    public interface OnUploadTxtMsgResultListener {
        void onSuccess();

        void pnFail(String msg);
    }

    /** The listener gets a bundle with "access_token", "expires_in" and "uid". */
    public void authorize(Activity activity, WeiboAuthListener listener) {
        Weibo.getInstance().authorize(activity, listener);
    }

    /**
     * @return the raw users/show JSON of the account (name, gender "m"/"f"/"n", profile_image_url
     *         when it has one)
     */
    public String getWeiboUserName(String method, long uid, String token, String url) throws WeiboException {
        // The caller chooses both the url and the HTTP method, so this works for any endpoint that
        // takes access_token and uid.
        WeiboParameters params = new WeiboParameters();
        params.add("access_token", token);
        params.add("uid", String.valueOf(uid));
        // A null file argument attaches no picture. Unlike the other calls, WeiboException is not
        // caught here.
        return HttpManager.openUrl(url, method, params, null);
    }

    /** Posts a status; true when Weibo answered it with the new status. */
    public boolean uploadTextMsg(String token, String text, String method) {
        WeiboParameters params = new WeiboParameters();
        params.add("access_token", token);
        params.add("status", text);
        try {
            String result = HttpManager.openUrl(URL_STATUSES_UPDATE, method, params, null);
            // Success means the answer carries an "id" field; an answer without one gives false.
            return new JSONObject(result).has("id");
        } catch (WeiboException e) {
            // Network, HTTP and API errors are all logged and become false, so the caller cannot
            // tell them apart.
            Log.e(TAG, "post status failed: " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "post status answer", e);
        }
        return false;
    }

    /**
     * Posts a status with the picture at imgPath on a worker thread; the listener hears the answer on
     * the main thread. expiresIn is the token's lifetime, which the upload call does not need.
     */
    public void uploadMsg(final String token, final String text, final String imgPath, String expiresIn,
            final RequestListener listener) {
        // Bound to the main looper rather than the caller's, so uploadMsg may be called from any
        // thread and the listener still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new thread is started for each call, so several uploads can run at once and nothing
        // here cancels them.
        new Thread() {
            @Override
            public void run() {
                WeiboParameters params = new WeiboParameters();
                params.add("access_token", token);
                params.add("status", text);
                try {
                    // Passing imgPath as the file argument is what attaches the picture. The
                    // method is fixed to POST here, unlike in uploadTextMsg.
                    final String result = HttpManager.openUrl(URL_STATUSES_UPLOAD, "POST", params, imgPath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(result);
                        }
                    });
                } catch (final WeiboException e) {
                    // Errors go through the same main-thread handler, so the listener never runs
                    // on the worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }.start();
    }

    /** Follows the account; true when Weibo answered with it. */
    public boolean friendShipCreate(String token, String uid, String screenName) {
        WeiboParameters params = new WeiboParameters();
        params.add("access_token", token);
        params.add("uid", uid);
        params.add("screen_name", screenName);
        try {
            // The answer body is ignored: any call that returns without a WeiboException counts as
            // a successful follow.
            HttpManager.openUrl(URL_FRIENDSHIPS_CREATE, "POST", params, null);
            return true;
        } catch (WeiboException e) {
            Log.e(TAG, "follow failed: " + e.getMessage());
        }
        return false;
    }

    public void logout(Context context) {
        Weibo.getInstance().logout(context);
    }
}
