package com.brideno.core.purchase_screen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brideno.core.LVAFragment;

/**
 * Sign-in shown over a tab that is locked until sign-in, or in place of a locked overflow tab.
 */
public class SignInScreen extends BaseSignInFragment {

    public static SignInScreen newInstanceInTab() {
        SignInScreen fragment = new SignInScreen();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PURCHASE_IN_TAB, true);
        bundle.putBoolean(NOT_BLUR_BACKGROUND, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LVAFragment newInstanceBackToPreviousScreenWhenSuccessApiWithoutBlurBackground() {
        SignInScreen fragment = new SignInScreen();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API, true);
        bundle.putBoolean(NOT_BLUR_BACKGROUND, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A locked tab stays behind its sign-in: it lifts only when the sign-in succeeds.
        if (getArguments() != null && getArguments().getBoolean(PURCHASE_IN_TAB)) {
            ivCancel.setVisibility(View.GONE);
        }
    }
}
