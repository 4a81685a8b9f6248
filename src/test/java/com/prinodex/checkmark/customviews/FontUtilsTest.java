/*
 * Checks which font FontUtils.getTypeface loads for each text style, reading the family name back
 * through Robolectric's shadow of the typeface.
 */
package com.prinodex.checkmark.customviews;

import android.graphics.Typeface;

import com.prinodex.checkmark.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontUtilsTest {

    String font(int textStyle) {
        // With "1" as the third argument a typeface is returned; with "2" or null the method
        // returns null, as the last two asserts show.
        Typeface typeface = FontUtils.getTypeface(App.getContext(), textStyle, "1");
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    @Test
    public void eachStyleLoadsItsFontFromTheAssets() {
        // Styles 1 to 4 map to regular, bold, italic and italic bold, and style 0 falls back to
        // regular.
        assertEquals(FontUtils.FONT_REGULAR, font(1));
        assertEquals(FontUtils.FONT_BOLD, font(2));
        assertEquals(FontUtils.FONT_ITALIC, font(3));
        assertEquals(FontUtils.FONT_ITALIC_BOLD, font(4));
        assertEquals(FontUtils.FONT_REGULAR, font(0));
        assertNull(FontUtils.getTypeface(App.getContext(), 1, "2"));
        assertNull(FontUtils.getTypeface(App.getContext(), 1, null));
    }
}
