/*
 * Draws the chip outline in code. The constructor builds a GradientDrawable with a 12 dp corner
 * radius and a 1 dp stroke in final_color_1, then sets it as the background; no fill colour is
 * set.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

/**
 * A tag chip: text on a rounded outline.
 */
public class TagTextView extends AppCompatTextView {

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Tools.dpToPx(context, 12));
        background.setStroke(Tools.dpToPx(context, 1), getResources().getColor(R.color.final_color_1));
        setBackground(background);
    }
}
