/*
 * Button that keeps the three standard appcompat constructors and adds one method to repaint
 * itself from a ThemeColors object.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.valreren.app.theme.ThemeColors;

public class ButtonView extends AppCompatButton {
    public ButtonView(Context context) {
        super(context);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets a flat background color, which replaces any background drawable, and sets the text
     * color.
     */
    public void applyThemeColors(ThemeColors themeColors) {
        setBackgroundColor(themeColors.getBackgroundColor());
        setTextColor(themeColors.getTextColor());
    }
}
