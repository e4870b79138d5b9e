/*
 * Loads typefaces from the app assets once per name and keeps them in a static map, so later
 * requests get the same object back.
 */
package com.bratelix.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {

        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call for that name
                // tries the asset again.
                return null;
            }
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
