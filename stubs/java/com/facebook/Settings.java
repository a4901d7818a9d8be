/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the SDK-wide logging settings. */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {

    private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<LoggingBehavior>();

    private Settings() {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        sLoggingBehaviors.add(behavior);
    }

    static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return sLoggingBehaviors.contains(behavior);
    }
}
