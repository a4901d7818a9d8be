/* Stand-in for the Weibo Android SDK (sign-in service): the error type of a Weibo API call. The
 * API stand-in (HttpManager) answers every call as a successful one, so none is raised. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
