package com.valreren.app.util;

import android.graphics.Color;

import com.valreren.app.helper.ColorFaker;

public class ThemeColors {

    /**
     * The app's UI colour as background and progress colour, with white text on it.
     */
    public static com.valreren.app.theme.ThemeColors getPrimaryColor() {
        int uiColor = Color.parseColor(ColorFaker.get_theme_ui_color());
        return new com.valreren.app.theme.ThemeColors(uiColor, Color.WHITE, uiColor);
    }
}
