/*
 * Keeps one blurred snapshot of the screen in a lazily created singleton, so several screens can
 * share the same background image. A capture happens only while the store flag is on and the
 * requesting fragment is a ShowBlurBackgroundViewBehind. Callers switch the flag off to freeze the
 * current bitmap and back on to allow new captures. Each capture replaces the previous bitmap, and
 * getBlurBitmap returns null until the first one.
 */
package com.brideno.refactor.animation;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brideno.core.LVATabUtilities;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Update background blur:
 * This forces splash screen and viewbehind screens to have the same background.
 */
public class BlurBackgroundHandler {

    private static BlurBackgroundHandler instance;
    private Bitmap blurBitmap;
    /**
     * Starts true, so the first qualifying fragment captures without any earlier call to turn
     * storing on.
     */
    private AtomicBoolean isStoreBlurBitmap = new AtomicBoolean(true);

    public static BlurBackgroundHandler getInstance() {
        if (instance == null) {
            instance = new BlurBackgroundHandler();
        }

        return instance;
    }

    private BlurBackgroundHandler() {}

    public static void turnOnStoreBlurBitmap() {
        getInstance().isStoreBlurBitmap.set(true);
    }

    public static void turnOffStoreBlurBitmap() {
        getInstance().isStoreBlurBitmap.set(false);
    }

    private static boolean isStoreBlurBitmap(Fragment fragment) {
        return getInstance().isStoreBlurBitmap.get() && getConditionStoreBlurBitmap(fragment);
    }

    private static boolean getConditionStoreBlurBitmap(Fragment fragment) {
        return fragment instanceof  ShowBlurBackgroundViewBehind ;
    }

    public static void storeBlurBitmap(Fragment fragment, View rootView) {
        // When the flag is off or the fragment doesn't qualify, the method returns early and the
        // stored bitmap stays unchanged.
        if (!isStoreBlurBitmap(fragment)) {
            return;
        }
        // A non-null view is captured directly, while null means the main activity's content view
        // is captured instead.
        if (rootView != null) { //from splash
            storeBlurBitmapSplash(rootView);
        } else {
            storeBlurBitmapViewBehind();
        }
    }

    public static Bitmap getBlurBitmap() {
        return getInstance().blurBitmap;
    }

    private static void storeBlurBitmapSplash(View rootView) {
        // Unlike the view-behind path, this path does not catch failures, so they reach the
        // caller.
        Bitmap overlayBitmap = BitmapUtilities.getBitmapFromView(rootView);
        getInstance().blurBitmap = BitmapUtilities.getBlurBitmap(overlayBitmap, LVATabUtilities.mainActivity.getApplicationContext());
    }

    private static void storeBlurBitmapViewBehind() {
        try {
            // android.R.id.content is the activity's content frame, so the snapshot shows what the
            // app currently displays. Any failure is printed and the previous bitmap is kept.
            Bitmap overlayBitmap = BitmapUtilities.getBitmapFromView(LVATabUtilities.mainActivity.getWindow().getDecorView().findViewById(android.R.id.content));
            getInstance().blurBitmap = BitmapUtilities.getBlurBitmap(overlayBitmap, LVATabUtilities.mainActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
