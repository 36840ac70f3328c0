/*
 * Flows children into rows. onMeasure and onLayout run the same wrapping walk over visible
 * children, so both must keep the same rule or the laid-out rows will not match the measured size.
 * A child starts a new row when it would pass the content width and is not the first in its row.
 * Each row is as tall as its tallest child plus that child's vertical gap.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when a child does not fit. Children
 * are measured at their own (wrap content) size; the width and height of each child's layout
 * params are the horizontal and vertical gap left after it.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, children never wrap and are measured unconstrained.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Math.max stops padding wider than the given size from producing a negative spec size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth),
                widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        // Height is unconstrained, so each child takes its natural height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            LayoutParams lp = child.getLayoutParams();
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a child wider than the row alone on its own row. Example:
            // maxWidth 300 and children 120 wide with gap 10. The first sits at x 0 and the second
            // at 130. The third would end at 380, so it moves to a new row at x 0.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // usedWidth leaves out the trailing gap, so the reported width is the widest row's
            // content.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + gap(lp.width);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + gap(lp.height));
        }
        // Only wraps add to y, so the last row's height, including its gap, is added here.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + gap(lp.width);
            lineHeight = Math.max(lineHeight, h + gap(lp.height));
        }
    }

    /**
     * MATCH_PARENT / WRAP_CONTENT (negative) mean no gap.
     */
    private static int gap(int size) {
        return Math.max(0, size);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Zero width and height mean zero gaps for children added without params.
        return new LayoutParams(0, 0);
    }
}
