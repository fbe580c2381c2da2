package com.brideno.core.purchase_screen;

/**
 * Sign-in opened from the FunkRoberts purchase screen; it stays open after a successful sign-in.
 */
public class SignInFragment extends BaseSignInFragment {

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }
}
