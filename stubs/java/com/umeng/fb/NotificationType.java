/* Stand-in for the Umeng feedback SDK (com.umeng.fb): how a new reply to the user's feedback would
 * be announced. */
package com.umeng.fb;

public enum NotificationType {
    NotificationBar
}
