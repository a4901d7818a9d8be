/* Stand-in for the Weibo Android SDK (sign-in service): an error answered by the Weibo API
 * stand-in (HttpManager), with the API's error code. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
