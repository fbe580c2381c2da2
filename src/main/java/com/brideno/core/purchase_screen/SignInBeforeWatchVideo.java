package com.brideno.core.purchase_screen;

import android.os.Bundle;

/**
 * Sign-in asked for before a video plays; after a successful sign-in it goes back to the video.
 */
public class SignInBeforeWatchVideo extends BaseSignInFragment {

    public static SignInBeforeWatchVideo newInstanceBackToScreenWhenSuccessAPI() {
        SignInBeforeWatchVideo fragment = new SignInBeforeWatchVideo();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API, true);
        fragment.setArguments(bundle);
        return fragment;
    }
}
