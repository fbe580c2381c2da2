/*
 * Draws a row of page dots centred in the view, growing the current page's dot and shrinking it
 * into the next one as the pager scrolls. Sizes are kept in pixels from dp at construction. The
 * pager callbacks only store the page index and scroll fraction and redraw, and onDraw derives
 * every dot's size and colour from those two values.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Page dots for a MagicIndicator: one circle per page, the current page's circle drawn larger and
 * opaque. While the pager scrolls, the size passes over to the next circle.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minRadius;
    private final float maxRadius;
    private final float spacing;
    private int circleCount;
    private int currentIndex;
    private float offset;

    public ScaleCircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Radii and gap are 3, 5 and 8 dp, turned into pixels by the screen density.
        minRadius = 3 * density;
        maxRadius = 5 * density;
        spacing = 8 * density;
    }

    public void setCircleCount(int count) {
        circleCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 2 * maxRadius + spacing;
        // Centres the row: at density 1 with 3 dots, step is 18 and the row is 3*18-8=46 wide, so
        // in a 100-pixel view the first centre is at 27+5=32.
        float x = (getWidth() - (circleCount * step - spacing)) / 2 + maxRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++, x += step) {
            // During a scroll the current dot shrinks as the next grows: at offset 0.3 the current
            // scales 0.7 and the next 0.3, and every other dot stays at minRadius.
            float scale = i == currentIndex ? 1 - offset : i == currentIndex + 1 ? offset : 0;
            // A dot is white only while it is more than halfway to full size.
            paint.setColor(scale > 0.5f ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(x, y, minRadius + (maxRadius - minRadius) * scale, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentIndex = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // A settled page is drawn at full size with no carry-over to the next dot.
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
