/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the error of a Graph request that
 * the stand-in refused (no open session, or a permission the session lacks). */
package com.facebook;

public final class FacebookRequestError {

    private final int mErrorCode;
    private final String mErrorType;
    private final String mErrorMessage;
    private final FacebookException mException;

    FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        mErrorCode = errorCode;
        mErrorType = errorType;
        mErrorMessage = errorMessage;
        mException = new FacebookException(errorMessage);
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public FacebookException getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "{errorCode: " + mErrorCode + ", errorType: " + mErrorType + ", errorMessage: "
                + mErrorMessage + "}";
    }
}
