/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the exception a failed request
 * carries in its FacebookRequestError. */
package com.facebook;

/**
 * Only the message constructor exists here; the SDK's class also takes a cause.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
