package com.brideno.refactor.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screenshots of views and their blurred copies, for the backgrounds behind overlays.
 */
class BitmapUtilities {

    /**
     * The blur runs on a copy at this scale: cheaper, and a stronger blur once stretched back.
     */
    private static final float BLUR_SCALE = 0.25f;

    static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Without RenderScript blur (below API 17) the scaled copy is returned unblurred.
     */
    static Bitmap getBlurBitmap(Bitmap bitmap, Context context) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * BLUR_SCALE)),
                Math.max(1, (int) (bitmap.getHeight() * BLUR_SCALE)), true);
        Bitmap blurred = new RSBlurProcessor(context).blur(small, 25, 2);
        return blurred != null ? blurred : small;
    }
}
