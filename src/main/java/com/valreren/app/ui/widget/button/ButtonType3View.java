/*
 * Builds a button in code from an icon view and a text view placed in a centred horizontal row.
 * configure colours both from one foreground colour and sets the background. It can be called
 * again to restyle the button.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.utils.Tools;

/**
 * A full-width action button: an icon and a text, centred, on a solid background.
 */
public class ButtonType3View extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    public ButtonType3View(Context context) {
        super(context);
        init();
    }

    public ButtonType3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Clickable so the row itself takes touches and reports clicks to its listener.
        setClickable(true);
        int padding = Tools.dpToPx(getContext(), 10);
        setPadding(padding, padding, padding, padding);

        int iconSize = Tools.dpToPx(getContext(), 24);
        iconView = new ImageView(getContext());
        addView(iconView, new LayoutParams(iconSize, iconSize));

        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Left padding only, as the space between icon and text; when the icon is hidden, the text
        // keeps this offset.
        textView.setPadding(padding, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows text and icon in fgColor on bgColor; a null icon hides the icon.
     */
    public void configure(String text, int fgColor, int bgColor, Drawable icon) {
        textView.setText(text);
        textView.setTextColor(fgColor);
        setBackgroundColor(bgColor);
        if (icon != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            icon = icon.mutate();
            // SRC_IN keeps the icon's shape and alpha but paints it entirely in fgColor.
            icon.setColorFilter(fgColor, PorterDuff.Mode.SRC_IN);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }
}
