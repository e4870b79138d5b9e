// Stand-in for Facebook Audience Network's InterstitialAd, an ad service that is not rebuilt here:
// there is never an ad to show, so loadAd() answers the listener's onError on the main looper (as
// a network answer would arrive), show() shows nothing and destroy() drops the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private static final String NO_AD_MESSAGE = "No ad to show: stand-in ad network";

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(NO_AD_MESSAGE));
                }
            }
        });
    }

    /** Releases the ad: its listener is called no more. */
    public void destroy() {
        listener = null;
    }

    /** Returns false: no ad was loaded, so none is shown. */
    public boolean show() {
        return false;
    }
}
