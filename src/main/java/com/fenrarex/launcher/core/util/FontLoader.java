/*
 * Loads typefaces from the fonts asset folder by style name and keeps each in a static cache so
 * later requests reuse it; a null font face gives null.
 */
package com.fenrarex.launcher.core.util;

import android.graphics.Typeface;

import com.ihs.app.base.AppHolder;

import java.util.HashMap;
import java.util.Map;

public class FontLoader
{
    private static Map<String, Typeface> typefaceCache = new HashMap<>(4);

    public static Typeface getTypeface(FontFace fontFace)
    {
        Typeface resultTypeface = null;
        if (fontFace != null)
        {
            String name = fontFace.getAssetName();
            resultTypeface = typefaceCache.get(name);
            if (resultTypeface == null)
            {
                resultTypeface = Typeface.createFromAsset(AppHolder.getContext().getAssets(), "fonts/" + name + ".ttf");
                typefaceCache.put(name, resultTypeface);
            }
        }

        return resultTypeface;
    }
}
