/*
 * Platform progress bar reused under the same simple name. All four platform constructors pass
 * straight through, and one method tints the bar from ThemeColors.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.valreren.app.theme.ThemeColors;

public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void applyThemeColors(ThemeColors themeColors) {
        // Only the indeterminate drawable is tinted, so determinate progress keeps its own colors;
        // valueOf gives one color for every view state.
        setIndeterminateTintList(ColorStateList.valueOf(themeColors.getProgressColor()));
    }
}
