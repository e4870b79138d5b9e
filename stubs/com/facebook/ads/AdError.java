// Stand-in for Facebook Audience Network's AdError, an ad service that is not rebuilt here: the
// reason handed to InterstitialAdListener.onError.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
