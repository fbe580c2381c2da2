/*
 * Draws a circular download control: a filled disc in the app highlight colour, a cancel icon
 * centred on it, and, once progress is above zero, a clockwise ring that grows with the
 * percentage. All sizes are recomputed from the current view size at each draw, so the view scales
 * to whatever bounds it gets. Callers push progress through setValue, which stores it and triggers
 * a redraw.
 */
package com.brideno.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

public class DownloadMp3ProgressBar extends View {
    @ColorInt
    final int intColor = GetPropertiesApp.getHighlightHEX();
    /**
     * Used after a "#95" prefix in init, so it must be six hex digits without '#' for
     * Color.parseColor to read it as an alpha-plus-RGB colour.
     */
    final String stringColor = LVATabUtilities.appProperties.get("HighlightHEX");
    private int radiusCircle;
    private Paint paintDownload, paintCircle, paintArc;
    private Bitmap icCancel;
    private int height, width;

    private int leftRectCancel, topRectCancel, rightRectCancel, bottomRectCancel;
    private int leftRectArc, topRectArc, rightRectArc, bottomRectArc;

    private RectF rectFCancel = new RectF();
    private RectF rectArc = new RectF();
    /**
     * Read as a percentage: each unit becomes 3.6 degrees of arc, so 100 is a full ring.
     */
    private int progress;


    public DownloadMp3ProgressBar(Context context) {
        super(context);
        init();
    }

    public DownloadMp3ProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadMp3ProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paintDownload = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        icCancel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close_white_24dp);
        paintCircle.setColor(intColor);
        paintArc.setColor(Color.parseColor("#95" + stringColor));
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeCap(Paint.Cap.BUTT);
        // Without this onDraw may be skipped, since a plain View can be flagged as not drawing.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Runs on every draw rather than once, so a resized view is still measured correctly.
        setupDimens();
        canvas.drawCircle(width / 2, height / 2, radiusCircle, paintCircle);

        // The icon box extends width/4+2 on each side of the centre. For a 96 px square that is 26
        // px each way, a 52 px box matching the disc radius of 26.
        rectFCancel.set(
                (width / 2) - leftRectCancel,
                (height / 2) - topRectCancel,
                (width / 2) + rightRectCancel,
                (height / 2) + bottomRectCancel
        );
        canvas.drawBitmap(icCancel, null, rectFCancel, paintDownload);
        if (progress != 0) {
            rectArc.set(
                    (width / 2) - leftRectArc,
                    (height / 2) - topRectArc,
                    (width / 2) + rightRectArc,
                    (height / 2) + bottomRectArc);
            // Starting at -90 puts zero at twelve o'clock, and progress 50 sweeps 180 degrees.
            // With 96 px the arc radius is 32 and the stroke is 12, so the ring covers 26 to 38 px
            // from the centre, just outside the disc.
            canvas.drawArc(rectArc, -90, 3.6f * progress, false, paintArc);
        }
        super.onDraw(canvas);
    }

    private void setupDimens() {
        width = getWidth();
        height = getHeight();

        radiusCircle = width / 4 + 2;

        leftRectCancel = width / 4 + 2;
        topRectCancel = height / 4 + 2;
        rightRectCancel = width / 4 + 2;
        bottomRectCancel = height / 4 + 2;

        leftRectArc = (width * 5) / 16 + 2;
        topRectArc = (height * 5) / 16 + 2;
        rightRectArc = (width * 5) / 16 + 2;
        bottomRectArc = (height * 5) / 16 + 2;
        paintArc.setStrokeWidth(width / 8);

    }

    /**
     * Stores the new percentage and invalidates, so the ring is redrawn on the next frame.
     */
    public void setValue(int progress) {
        this.progress = progress;
        invalidate();
    }
}
