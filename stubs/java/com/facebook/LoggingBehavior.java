/* Stand-in for the Facebook Android SDK 3.x (sign-in service): what the SDK may write to the log.
 * INCLUDE_ACCESS_TOKENS lets the Session log its access token when it opens. */
package com.facebook;

/**
 * Only one of the SDK's logging behaviours is declared here.
 */
public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
