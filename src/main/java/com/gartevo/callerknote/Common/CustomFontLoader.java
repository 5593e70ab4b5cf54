/*
 * Loads typefaces from the app's assets on first request and caches them in a static map keyed by
 * MyFonts, so later requests for the same font share one Typeface.
 */
package com.gartevo.callerknote.Common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class CustomFontLoader {

    private static HashMap<MyFonts, Typeface> fonts = new HashMap<>();

    public static Typeface getTypeface(Context context, MyFonts myFont) {
        return loadOrGetFonts(context, myFont);
    }

    private static Typeface loadOrGetFonts(Context context, MyFonts myFont) {
        // The first request for a font reads the asset at its enum path. Any later request returns
        // the cached instance, whatever context is passed.
        if (!fonts.containsKey(myFont)) {
            fonts.put(myFont,Typeface.createFromAsset(context.getAssets(), myFont.getPath()));
        }
        return fonts.get(myFont);
    }

    public enum MyFonts {
        OPEN_SANS("fonts/OpenSans-Regular.ttf");

        private String path;

        MyFonts(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
