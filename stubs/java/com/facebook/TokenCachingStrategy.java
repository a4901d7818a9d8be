/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the type of the token cache that
 * Session.restoreSession takes. The app passes null; the stand-in keeps no token cache. */
package com.facebook;

public abstract class TokenCachingStrategy {
}
