/*
 * Holds three colours as an immutable value: the background, the text drawn on it and the progress
 * indicator. Each is set once in the constructor and read through its getter.
 */
package com.valreren.app.theme;

/**
 * Colours (ARGB ints) a themed widget is painted with.
 */
public class ThemeColors {

    private final int backgroundColor;
    private final int textColor;
    private final int progressColor;

    public ThemeColors(int backgroundColor, int textColor, int progressColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.progressColor = progressColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getProgressColor() {
        return progressColor;
    }
}
