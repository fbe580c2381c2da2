/*
 * Entry screen that goes straight to MainActivity: onCreate looks up the "image_launch" drawable
 * id only to log it, starts MainActivity and finishes itself. animate is a helper that fades an
 * ImageView in and out, then calls itself with the next index in images, optionally wrapping to 0
 * to loop; its timings come from the three int fields.
 */
package com.brideno.masterproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.brideno.refactor.navigator.MainActivity;

/**
 * Activity splash
 *
 */
public class LVASplashScreen extends AppCompatActivity {

    private Intent intent;
    /**
     * Durations in milliseconds for animate's fade-out, fade-in and the hold between them.
     */
    private int fadeOutDuration;
    private int fadeInDuration;
    private int timeBetween;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIdentifier returns 0 when the app has no drawable with this name.
        int splashScreenID = this.getResources().getIdentifier("image_launch", "drawable", this.getPackageName());
        Log.d("BRIDENO", "splashScreenID - " + splashScreenID);

        // The splash screen is always skipped and the main screen opened directly
        Log.d("BRIDENO", "Skipped showing splash screen");
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void animate(final ImageView imageView, final int images[], final int imageIndex, final boolean forever) {

        // Hidden until the fade-in raises its alpha from 0.
        imageView.setVisibility(View.INVISIBLE);

        Animation fadeInImage = new AlphaAnimation(0, 1);
        fadeInImage.setInterpolator(new DecelerateInterpolator());
        fadeInImage.setDuration(fadeInDuration);

        Animation fadeOutImage = new AlphaAnimation(1, 0);
        fadeOutImage.setInterpolator(new AccelerateInterpolator());
        // The fade-out waits for the fade-in plus the hold, e.g. 500 ms in and 1000 ms between
        // start it at 1500 ms.
        fadeOutImage.setStartOffset(fadeInDuration + timeBetween);
        fadeOutImage.setDuration(fadeOutDuration);

        // false lets each child keep its own interpolator: decelerating in, accelerating out.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeInImage);
        animation.addAnimation(fadeOutImage);
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                // Moves to the next image while one remains, e.g. with three images 0 to 1 to 2;
                // after the last, it restarts at 0 only when forever is true, otherwise the chain
                // stops.
                if (images.length - 1 > imageIndex) {
                    animate(imageView, images, imageIndex + 1,forever);
                }
                else{
                    if (forever == true){
                        animate(imageView, images, 0,forever);
                    }
                }
            }
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }
}
