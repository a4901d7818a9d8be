/* Stand-in for the Weibo Android SDK (sign-in service): the Weibo API calls the app makes, answered
 * here instead of by api.weibo.com (nothing is fetched) as successful calls: users/show,
 * friendships/create (a user: id, screen_name, name, gender) and statuses/update, statuses/upload
 * (a status: id, text, created_at). Names are "微博用户" and the last digits of the uid. */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private static final AtomicLong sNextStatusId = new AtomicLong(System.currentTimeMillis() * 1000);

    /**
     * @param file path of the picture for statuses/upload, else null
     * @return the API's JSON answer
     */
    public static String openUrl(String url, String method, WeiboParameters params, String file)
            throws WeiboException {
        // No request is sent and WeiboException is never thrown. Any address other than users/show
        // and friendships/create gets a status answer, whatever method or picture file is given.
        try {
            if (url.endsWith("users/show.json") || url.endsWith("friendships/create.json")) {
                return user(params.getValue("uid"), params.getValue("screen_name")).toString();
            }
            return status(params.getValue("status")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject user(String uid, String screenName) throws JSONException {
        JSONObject user = new JSONObject();
        if (uid != null) {
            user.put("id", Long.parseLong(uid));
            user.put("idstr", uid);
        }
        if (screenName == null) {
            screenName = "微博用户" + uid.substring(Math.max(0, uid.length() - 6));
        }
        user.put("screen_name", screenName);
        user.put("name", screenName);
        user.put("gender", "n");
        return user;
    }

    private static JSONObject status(String text) throws JSONException {
        long id = sNextStatusId.incrementAndGet();
        JSONObject status = new JSONObject();
        status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
        status.put("id", id);
        status.put("idstr", String.valueOf(id));
        status.put("text", text);
        return status;
    }
}
