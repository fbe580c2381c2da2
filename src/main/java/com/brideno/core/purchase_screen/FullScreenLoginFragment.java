package com.brideno.core.purchase_screen;

import android.os.Bundle;

/**
 * Full-screen sign-in opened over the app; after a successful sign-in it goes back to the screen
 * below.
 */
public class FullScreenLoginFragment extends BaseSignInFragment {

    public static FullScreenLoginFragment newInstanceBackToScreenWhenSuccessAPI() {
        return newInstanceBackToScreenWhenSuccessAPI(null);
    }

    public static FullScreenLoginFragment newInstanceBackToScreenWhenSuccessAPI(AnimationInterface listener) {
        FullScreenLoginFragment fragment = new FullScreenLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API, true);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }
}
