/*
 * Builds three children in code: a bold title, an empty-state text and a PredicateLayout for the
 * chips. Each setTags call rebuilds the chips from scratch and shows exactly one of the empty text
 * and the chip layout.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

/**
 * A titled group of tag chips, or a text saying the group is empty.
 */
public class TagsView extends LinearLayout {

    private TextView titleView;
    private TextView emptyView;
    private PredicateLayout tagsLayout;

    public TagsView(Context context) {
        super(context);
        init();
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int padding = Tools.dpToPx(getContext(), 8);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(getContext());
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(getContext());
        // Stays hidden until setTags receives no tags.
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tagsLayout = new PredicateLayout(getContext());
        addView(tagsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces the chips with the given tags; with no tags, emptyText is shown instead.
     */
    public void setTags(ArrayList<String> tags, String emptyText) {
        // Old chips are dropped before either branch, so a call with no tags also clears chips
        // left from an earlier call.
        tagsLayout.removeAllViews();
        if (tags == null || tags.isEmpty()) {
            emptyView.setText(emptyText);
            emptyView.setVisibility(VISIBLE);
            tagsLayout.setVisibility(GONE);
            return;
        }
        emptyView.setVisibility(GONE);
        tagsLayout.setVisibility(VISIBLE);
        // Both sizes are converted from dp on each call, so spacing scales with screen density.
        int padding = Tools.dpToPx(getContext(), 7);
        int gap = Tools.dpToPx(getContext(), 10);
        for (String tag : tags) {
            // Null attrs selects the two-argument constructor, the only one TagTextView has.
            TagTextView tagView = new TagTextView(getContext(), null);
            tagView.setText(tag);
            tagView.setPadding(padding, padding, padding, padding);
            tagView.setTextColor(getResources().getColor(R.color.final_color_1));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // PredicateLayout reads the layout params' width and height as gaps, so each chip gets
            // 10 dp of space to its right and below rather than a 10 dp size.
            tagsLayout.addView(tagView, new ViewGroup.LayoutParams(gap, gap));
        }
    }
}
