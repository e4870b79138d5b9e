// Stand-in for Facebook Audience Network's Ad, an ad service that is not rebuilt here: the marker
// type of the stand-in banner and interstitial, handed to the listener callbacks.
package com.facebook.ads;

public interface Ad {
}
