/*
 * Draws the selected-tab indicator under a row of tab views. SlidingTabLayout feeds it pager
 * scroll positions through onViewPagerPageChanged. Colors come from a TabColorizer or a color
 * list, and each setter invalidates the view. onDraw places a bar of fixed dp height along the
 * bottom, slid between the selected tab and the next one.
 */
package com.brideno.refactor.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. Under the selected tab it draws an indicator bar,
 * which slides towards the next tab while the pager scrolls.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_HEIGHT_DIPS = 3;

    private final int indicatorHeight;
    private final Paint paint = new Paint();
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private int[] indicatorColors = {Color.TRANSPARENT};
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default, and this turns it on so the indicator gets drawn.
        setWillNotDraw(false);
        // 3 dp converted to pixels and truncated, e.g. 7 at density 2.625.
        indicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customTabColorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // A color list replaces any colorizer, since getIndicatorColor prefers the colorizer.
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int getIndicatorColor(int position) {
        return customTabColorizer != null ? customTabColorizer.getIndicatorColor(position)
                : indicatorColors[position % indicatorColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A position past the last tab draws nothing.
        if (selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            // Moves both edges part of the way, e.g. offset 0.5 between tabs at 0–100 and 100–250
            // gives 50–175.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        // The bar keeps the selected tab's color while it slides.
        paint.setColor(getIndicatorColor(selectedPosition));
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
    }
}
