/* Stand-in for the Facebook Android SDK's old API class com.facebook.android.Facebook: the app
 * only declares a field of this type (LoginSelectFragment) and never sets or uses it. */
package com.facebook.android;

public class Facebook {
}
