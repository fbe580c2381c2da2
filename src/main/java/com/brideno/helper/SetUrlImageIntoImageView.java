package com.brideno.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;

/**
 * Loads an image url into an ImageView as it is, leaving the scaling to the view's scale type.
 */
public class SetUrlImageIntoImageView {

    public static void setUrlImageIntoWithoutFitCenter(ImageView imageView, String url) {
        Glide.with(LVATabUtilities.context).load(url).dontTransform().into(imageView);
    }
}
