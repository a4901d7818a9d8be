/* Stand-in for the Weibo Android SDK (sign-in service): the parameters of a Weibo API call. */
package com.weibo.sdk.android;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {

    private final Map<String, String> mValues = new HashMap<String, String>();

    public void add(String key, String value) {
        mValues.put(key, value);
    }

    public String getValue(String key) {
        return mValues.get(key);
    }
}
