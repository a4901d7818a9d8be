/* Stand-in for the Weibo Android SDK (sign-in service): the Weibo API calls the app makes, answered
 * here instead of by api.weibo.com (nothing is fetched): users/show, statuses/update,
 * statuses/upload and friendships/create. Each call needs an access token and its own
 * parameters and HTTP method, and answers JSON in the API's shape (user: id, screen_name, name,
 * gender; status: id, text, created_at). Names are "微博用户" and the last digits of the uid. */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private static final String API_PREFIX = "/2/";
    private static final AtomicLong sNextStatusId = new AtomicLong(System.currentTimeMillis() * 1000);

    /**
     * @param file path of the picture for statuses/upload, else null
     * @return the API's JSON answer
     */
    public static String openUrl(String url, String method, WeiboParameters params, String file)
            throws WeiboException {
        String token = params.getValue("access_token");
        if (token == null || token.length() == 0) {
            throw new WeiboException("invalid_access_token", 21332);
        }
        int index = url.indexOf(API_PREFIX);
        String api = index < 0 ? url : url.substring(index + API_PREFIX.length());
        try {
            if (api.equals("users/show.json")) {
                checkMethod("GET", method);
                String uid = required(params, "uid");
                return user(uid, null, false).toString();
            }
            if (api.equals("statuses/update.json")) {
                checkMethod("POST", method);
                return status(required(params, "status")).toString();
            }
            if (api.equals("statuses/upload.json")) {
                checkMethod("POST", method);
                String text = required(params, "status");
                if (file == null || !new File(file).isFile()) {
                    throw new WeiboException("miss required parameter (pic)", 10016);
                }
                return status(text).toString();
            }
            if (api.equals("friendships/create.json")) {
                checkMethod("POST", method);
                String uid = params.getValue("uid");
                String screenName = params.getValue("screen_name");
                if (uid == null && screenName == null) {
                    throw new WeiboException("miss required parameter (uid)", 10016);
                }
                return user(uid, screenName, true).toString();
            }
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage(), 10001);
        }
        throw new WeiboException("request api not found: " + url, 10014);
    }

    private static void checkMethod(String expected, String method) throws WeiboException {
        if (!expected.equalsIgnoreCase(method)) {
            throw new WeiboException("HTTP method is not suported for this request", 10021);
        }
    }

    private static String required(WeiboParameters params, String key) throws WeiboException {
        String value = params.getValue(key);
        if (value == null || value.length() == 0) {
            throw new WeiboException("miss required parameter (" + key + ")", 10016);
        }
        return value;
    }

    private static JSONObject user(String uid, String screenName, boolean following)
            throws JSONException, WeiboException {
        JSONObject user = new JSONObject();
        if (uid != null) {
            try {
                user.put("id", Long.parseLong(uid));
            } catch (NumberFormatException e) {
                throw new WeiboException("parameter (uid)'s value invalid", 10017);
            }
            user.put("idstr", uid);
        }
        if (screenName == null) {
            screenName = "微博用户" + uid.substring(Math.max(0, uid.length() - 6));
        }
        user.put("screen_name", screenName);
        user.put("name", screenName);
        user.put("gender", "n");
        user.put("following", following);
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
