// Stand-in for Facebook Audience Network's AdView, an ad service that is not rebuilt here: a
// placeholder banner, a full-width light-grey bar of the AdSize's height reading "Ad" (also its
// content description). loadAd() fetches nothing, so the placeholder stays as it is.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        int heightPx = Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        setHeight(heightPx);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(224, 224, 224));
        setTextColor(Color.DKGRAY);
        setText("Ad");
        setContentDescription("Ad");
    }

    /** There is no ad network to ask, so nothing is fetched. */
    public void loadAd() {
    }
}
