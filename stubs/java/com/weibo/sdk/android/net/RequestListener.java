/* Stand-in for the Weibo Android SDK (sign-in service): the listener of an asynchronous Weibo API
 * call. */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
