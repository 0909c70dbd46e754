// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): why a Graph request failed.
package com.facebook;

public class FacebookRequestError {

    private final String mErrorMessage;

    public FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public FacebookException getException() {
        return new FacebookException(mErrorMessage);
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + mErrorMessage + "}";
    }
}
