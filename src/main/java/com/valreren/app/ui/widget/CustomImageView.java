package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

/**
 * ImageView for informative icons (e.g. a list's empty state) that can tint itself like the
 * informative text.
 */
public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the current image with the informative text colour.
     */
    public void applyColor() {
        Tools.applyColor(this, getResources().getColor(R.color.info_text_color));
    }
}
