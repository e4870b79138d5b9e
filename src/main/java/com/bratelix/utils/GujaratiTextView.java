/*
 * A text view that sets its typeface to the shruti_regular.ttf asset in each of its three
 * constructors, so it gets the font whether it is built in code or inflated from XML.
 */
package com.bratelix.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GujaratiTextView extends AppCompatTextView {

    public GujaratiTextView(Context context) {
        super(context);
        applyGujaratiFont(context);
    }

    public GujaratiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGujaratiFont(context);
    }

    public GujaratiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyGujaratiFont(context);
    }

    private void applyGujaratiFont(Context context) {
        // FontCache returns null when the asset can't load, and setTypeface(null) then falls back
        // to the default typeface.
        Typeface customFont = FontCache.getTypeface("shruti_regular.ttf", context);
        setTypeface(customFont);
    }
}
