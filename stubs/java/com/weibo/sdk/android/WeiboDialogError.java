/* Stand-in for the Weibo Android SDK (sign-in service): the error type of the sign-in dialog,
 * named in the app's WeiboAuthListener implementations. The stand-in shows no dialog and never
 * raises it. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public WeiboDialogError(String message) {
        super(message);
    }
}
