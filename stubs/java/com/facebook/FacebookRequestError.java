/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the error type of a Graph request's
 * answer. The stand-in's requests all succeed, so none is made. */
package com.facebook;

public final class FacebookRequestError {

    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Builds a new exception on each call, where the SDK returns the one stored with the error.
     */
    public FacebookException getException() {
        return new FacebookException(mErrorMessage);
    }
}
