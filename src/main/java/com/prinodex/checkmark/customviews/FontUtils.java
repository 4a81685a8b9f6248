/*
 * Maps a numeric text style to a typeface loaded from the app's font assets, but only for language
 * "1". Any other language, including null, gets a null typeface.
 */
package com.prinodex.checkmark.customviews;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    // Fonts Path.
    public static final String FONT_REGULAR = "fonts/helvetica.otf";
    public static final String FONT_BOLD = "fonts/helvetica_bold.otf";
    public static final String FONT_ITALIC = "fonts/helvetica.otf";
    public static final String FONT_ITALIC_BOLD = "fonts/helvetica_bold.otf";

    /**
     * Each call loads the font file again through createFromAsset. Styles 1 to 4 select the
     * regular, bold, italic and bold-italic paths, and any other value falls back to regular.
     */
    public static Typeface getTypeface(Context context, int textStyle, String language) {
        Typeface tf = null;
        // The constant is written first so that a null language simply compares false.
        if ("1".equals(language)) {
            // Regular is default.
            switch (textStyle) {
                case 1: {
                    tf = Typeface.createFromAsset(context.getAssets(), FONT_REGULAR);
                    break;
                }
                case 2: {
                    tf = Typeface.createFromAsset(context.getAssets(), FONT_BOLD);
                    break;
                }
                case 3: {
                    tf = Typeface.createFromAsset(context.getAssets(), FONT_ITALIC);
                    break;
                }
                case 4: {
                    tf = Typeface.createFromAsset(context.getAssets(), FONT_ITALIC_BOLD);
                    break;
                }
                default: {
                    tf = Typeface.createFromAsset(context.getAssets(), FONT_REGULAR);
                    break;
                }
            }
        }
        return tf;
    }
}
