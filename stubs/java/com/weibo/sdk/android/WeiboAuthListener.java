/* Stand-in for the Weibo Android SDK (sign-in service): the listener Weibo.authorize reports to.
 * onComplete's bundle holds "access_token", "expires_in" (seconds) and "uid". */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
