/*
 * Keeps the plain label apart from the shown text so the required mark can be toggled without
 * stacking marks. setText(String) and setRequired store state, and render rebuilds the text from
 * it.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Form label that can mark its field as required (a trailing " *").
 */
public class FontTextView extends AppCompatTextView {

    private CharSequence label;
    private boolean required;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the label text; the required mark is kept.
     */
    public void setText(String text) {
        label = text;
        render();
    }

    public void setRequired(boolean required) {
        // A label set from XML exists only as view text, so it is captured on first use; later
        // calls reuse the stored label, not the marked text.
        if (label == null) {
            label = getText();
        }
        this.required = required;
        render();
    }

    private void render() {
        CharSequence text = label != null ? label : "";
        super.setText(required ? text + " *" : text);
    }
}
