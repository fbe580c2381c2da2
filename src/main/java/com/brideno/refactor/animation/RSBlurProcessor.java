/*
 * Blurs a bitmap in place with the RenderScript intrinsic Gaussian blur. It returns the same
 * bitmap object, or null when the platform version is below 17.
 */
package com.brideno.refactor.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RSBlurProcessor {
    private final boolean IS_BLUR_SUPPORTED;
    /**
     * The intrinsic blur accepts radii up to 25, so larger requests are clamped: 40 becomes 25,
     * while 10 stays 10.
     */
    private final int MAX_RADIUS = 25;

    private RenderScript rs;

    public RSBlurProcessor (Context context) {
        IS_BLUR_SUPPORTED = Build.VERSION.SDK_INT >= 17;
        rs = RenderScript.create(context);
    }

    @Nullable
    public Bitmap blur (@NonNull Bitmap pBitmap, float pRadius, int pIterations) {
        if (!IS_BLUR_SUPPORTED) {
            return null;
        }
        float radius = (pRadius > MAX_RADIUS) ? MAX_RADIUS : pRadius;
        int width = pBitmap.getWidth();
        int height = pBitmap.getHeight();
        Type t;

        t = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height).setMipmaps(false).create();

        Allocation allocation = Allocation.createTyped(rs, t);

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setRadius(radius);

        allocation.copyFrom(pBitmap);
        // Input and output are the same allocation, so each pass blurs the result of the pass
        // before it.
        scriptIntrinsicBlur.setInput(allocation);
        scriptIntrinsicBlur.forEach(allocation);
        // This loop runs after the first pass, so the total is pIterations + 1: passing 2 blurs
        // three times, and passing 0 blurs once.
        for (int i = 0; i < pIterations; ++i) {
            scriptIntrinsicBlur.forEach(allocation);
        }

        // Writes the result back into the caller's bitmap, then frees the allocation and the
        // script. The RenderScript context stays open for later calls.
        allocation.copyTo(pBitmap);
        allocation.destroy();
        scriptIntrinsicBlur.destroy();

        return pBitmap;
    }
}
