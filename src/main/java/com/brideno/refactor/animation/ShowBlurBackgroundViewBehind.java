/*
 * Base fragment that puts the shared blurred snapshot behind its own content. In onCreate, before
 * its view exists, it asks the handler to capture the screen. A purchase fragment instead captures
 * the splash view when opened with a true "welcome" argument and a splash screen present. It then
 * turns capturing off until its view is destroyed, so fragments created in the meantime reuse the
 * same image. In onStart the bitmap becomes the root view's background and the main view gets
 * partial alpha.
 */
package com.brideno.refactor.animation;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.features.BasePurchaseFragment;

public abstract class ShowBlurBackgroundViewBehind extends LVAFragment {

    /**
     * Subclasses set this to false to skip the capture, the background setup and the flag reset.
     * It takes effect only if it is already false when onCreate runs.
     */
    protected boolean isShowBlurBackGroundViewBehind = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isShowBlurBackGroundViewBehind) {
            return;
        }

        if (this instanceof ShowBlurBackgroundViewBehind) {
            if (this instanceof  BasePurchaseFragment) {
                // Capture errors are printed, and the flag below is turned off whether or not the
                // capture succeeded.
                try {
                    if (getArguments() != null && getArguments().getBoolean("welcome") && LVATabUtilities.mainActivity.splashScreen != null) {
                        BlurBackgroundHandler.storeBlurBitmap(this, LVATabUtilities.mainActivity.splashScreen);
                    }
                    else {
                        BlurBackgroundHandler.storeBlurBitmap(this, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BlurBackgroundHandler.turnOffStoreBlurBitmap();
            } else {
                BlurBackgroundHandler.storeBlurBitmap(this, null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isShowBlurBackGroundViewBehind) {
            return;
        }

        setupBlurBackground();
    }

    protected void setupBlurBackground() {
        // Nothing is applied until some fragment has captured a bitmap.
        if (BlurBackgroundHandler.getBlurBitmap() != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BlurBackgroundHandler.getBlurBitmap());
            if (getRootView() != null) {
                getRootView().setBackground(bitmapDrawable);
            }

            if (getMainView() != null) {
                // The default of 0.9 makes the main view slightly see-through over the blurred
                // background, and subclasses override getAlpha to change it.
                getMainView().setAlpha(getAlpha());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Turns capturing back on after the purchase path switched it off in onCreate.
        if (this instanceof BasePurchaseFragment && isShowBlurBackGroundViewBehind) {
            BlurBackgroundHandler.turnOnStoreBlurBitmap();
        }
    }

    protected abstract View getRootView();

    protected abstract View getMainView();

    protected float getAlpha() {
        return 0.9f;
    }
}
