package com.brideno.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A filled rectangle at fixed pixel coordinates of the layout it is added to: the touch indicator
 * of LVAButtonGroup.
 */
public class LVADrawRectangle extends View {

    private final Rect rect;
    private final Paint paint = new Paint();

    public LVADrawRectangle(Activity context, int left, int top, int right, int bottom, int color) {
        super(context);
        rect = new Rect(left, top, right, bottom);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }
}
