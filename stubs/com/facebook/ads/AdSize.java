// Stand-in for Facebook Audience Network's AdSize, an ad service that is not rebuilt here: the
// banner height (in dp) the stand-in AdView takes.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
