/*
 * Hosts the purchase flow full screen over a blurred background and implements the purchase-screen
 * callbacks for its children. The static item and the public colours must be set before the view
 * is created. setUpView then hands them to FSPurchaseScreenChildFragment and commits it into the
 * child container. Login and sign-up requests replace that child with a tagged fragment on the
 * back stack. The back arrow and back presses pop it, and closing animates the outer layout before
 * FullScreenNavigator goes back.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brideno.config.LoginConfig;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.masterproject.LoginScreen;
import com.brideno.refactor.animation.ShowBlurBackgroundViewBehind;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class FullScreenPurchaseScreen extends ShowBlurBackgroundViewBehind implements PurchaseScreenInterface {

    private static final int REQUEST_CODE_EMAIL = 1;

    /**
     * Static, so it is shared by every instance; set it before the view is created, because
     * setUpView and the screen switches pass it to each child.
     */
    public static ItemToPurchase itemToPurchase;

    /**
     * The same instance is committed on creation and restored when a login or sign-up transaction
     * is popped.
     */
    private FSPurchaseScreenChildFragment childFragment = new FSPurchaseScreenChildFragment();

    /**
     * Told when the close animation starts so it can fade its own view in; may be null.
     */
    private AnimationInterface listener;

    // colorkey
    public int buttonHEX;
    /**
     * Together with buttonHEX, these colours are passed to every child, and backgroundHEX also
     * fills the inner layout; set them before onCreateView.
     */
    public int buttonFontHEX;
    public int backgroundHEX;
    public int textHEX;

    //view
    private ConstraintLayout parentConstraintLayout;
    /**
     * Inner layout returned by getMainView; the outer parentConstraintLayout is what closing
     * animates.
     */
    private ConstraintLayout subConstraintLayout;
    private ImageView icClose;
    /**
     * Shown when a login or sign-up child is opened; the arrow's own click and onBackPressed hide
     * it when they pop that child.
     */
    private ImageView ivArrBack;

    public FullScreenPurchaseScreen(){

    }

    public void setListener(AnimationInterface listener) {
        this.listener = listener;
    }

    public ItemToPurchase getItemToPurchase() {
        return itemToPurchase;
    }

    public static void setItemToPurchase(ItemToPurchase itemToPurchase) {
        FullScreenPurchaseScreen.itemToPurchase = itemToPurchase;
    }

    /**
     * Switches to resize mode for the keyboard before building the view; onDestroyView restores
     * pan mode.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("BRIDENO", "FullScreenPurchaseScreen onCreateView");

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);



        return setUpPurchaseFragment(inflater, container);
    }

    /**
     * Both layouts are null until setUpPurchaseFragment has run.
     */
    @Override
    protected View getMainView() {
        return subConstraintLayout;
    }

    @Override
    protected View getRootView() {
        return parentConstraintLayout;
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    /**
     * For REQUEST_CODE_EMAIL the returned account name is logged; a null data intent is caught
     * inside the try.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + String.valueOf(requestCode));
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);

        if (requestCode == REQUEST_CODE_EMAIL) {
            try {
                // Check data to retrieve ACCOUNT_NAME
                String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + account);

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        }
    }

    /**
     * Inflates the layout and keeps the views that the handlers need, then calls setUpView, which
     * also commits the first child.
     */
    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, final ViewGroup container) {
        Log.e("BRIDENO", "FullScreenPurchaseScreen setUpPurchaseScreen");

        ViewGroup  view = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_full_screen, container, false);
        parentConstraintLayout = (ConstraintLayout) view.findViewById(R.id.parent_constraint);
        icClose = (ImageView) view.findViewById(R.id.ic_close);
        ivArrBack = (ImageView) view.findViewById(R.id.iv_arrBack);
        subConstraintLayout = (ConstraintLayout) view.findViewById(R.id.subConstraint);

        setUpView();

        // When ConditionUsingFeature allows it, a TermsScreen is opened on top, given the
        // term-action listener and this class's name.
        if (ConditionUsingFeature.allowUseTermsScreen()) {
            FullScreenNavigator.open(TermsScreen.newInstance(Utilities.getListenerTermActions(),
                    this.getClass().getName()), "TermsScreen");
        }

        return view;
    }

    /**
     * Colours the inner layout and greys both icons. The listener, colours and item are given to
     * the first child before it is committed, because the child reads them when its view is
     * created.
     */
    private void setUpView(){
        //set background
        subConstraintLayout.setBackgroundColor(backgroundHEX);
        icClose.setColorFilter(Color.parseColor("#7e7e7e"));
        ivArrBack.setColorFilter(Color.parseColor("#7e7e7e"));
        ivArrBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BRIDENO", "Closing purchase fragment!");
                // Hidden before the pop; the pop runs only when a login or sign-up child is
                // actually present.
                ivArrBack.setVisibility(View.GONE);
                if(isFragmentChildLoginOrSignUpAdded()) {
                    getChildFragmentManager().popBackStack();
                }

                LVATabUtilities.hideKeyboard();
            }
        });

        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BRIDENO", "Closing purchase fragment!");
                closePurchaseFullScreen();

            }
        });

        //show content
        childFragment.setListener(this);
        childFragment.setColorHex(buttonHEX,buttonFontHEX,backgroundHEX,textHEX);
        childFragment.setItemToPurchase(itemToPurchase);
        try {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_purchase_child_content, childFragment)
                    .commit();
        }catch (NullPointerException e){
        }

    }

    /**
     * True only when a fragment with the shared login/sign-up tag exists and is added; the tag
     * must match the one used by the screen switches.
     */
    private boolean isFragmentChildLoginOrSignUpAdded() {
        Fragment sb = getChildFragmentManager().
                findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp");
        if (sb != null) {
            if (sb.isAdded()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Shows the back arrow, then replaces the first child. When LoginConfig requires a password,
     * the replacement is a login fragment; otherwise it is a PurchaseScreenChildFragment set to
     * show login. The transaction goes on the back stack under the shared tag, and popping it
     * plays the reverse slide and restores the first child.
     */
    @Override
    public void showLoginScreen() {
        ivArrBack.setVisibility(View.VISIBLE);
        if(LoginConfig.passwordRequiredForLogin()) {
            PurchaseScreen2LoginFragment loginOrSignUp = new PurchaseScreen2LoginFragment();
            loginOrSignUp.setListener(this);
            loginOrSignUp.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
            loginOrSignUp.setItemToPurchase(itemToPurchase);
            try {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .hide(childFragment)
                        .replace(R.id.fl_purchase_child_content, loginOrSignUp,
                                "PurchaseScreenChildFragmentLoginOrSignUp")
                        .addToBackStack(null).commit();
            } catch (NullPointerException e) {
            }
        }else {
            // no password required
            PurchaseScreenChildFragment terms = new PurchaseScreenChildFragment();
            terms.setListener(this);
            terms.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
            terms.setItemToPurchase(itemToPurchase);
            terms.setShowLogin(true);
            try {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .hide(childFragment)
                        .replace(R.id.fl_purchase_child_content, terms,
                                "PurchaseScreenChildFragmentLoginOrSignUp")
                        .addToBackStack(null).commit();
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Mirrors showLoginScreen, keyed on passwordRequiredForCreateAccount: either a sign-up
     * fragment or a PurchaseScreenChildFragment set to show account creation.
     */
    @Override
    public void showSignUpScreen() {
        ivArrBack.setVisibility(View.VISIBLE);
        if(LoginConfig.passwordRequiredForCreateAccount()) {
            PurchaseScreen2SignUpFragment signUpFragment = new PurchaseScreen2SignUpFragment();
            signUpFragment.setListener(this);
            signUpFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
            signUpFragment.setItemToPurchase(itemToPurchase);
            try{
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .hide(childFragment)
                        .replace(R.id.fl_purchase_child_content, signUpFragment,
                                "PurchaseScreenChildFragmentLoginOrSignUp")
                        .addToBackStack(null).commit();
            }catch (NullPointerException e){
            }
        }else {
            // no password required
            PurchaseScreenChildFragment terms = new PurchaseScreenChildFragment();
            terms.setListener(this);
            terms.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
            terms.setItemToPurchase(itemToPurchase);
            terms.setShowAccountCreation(true);
            try {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .hide(childFragment)
                        .replace(R.id.fl_purchase_child_content, terms,
                                "PurchaseScreenChildFragmentLoginOrSignUp")
                        .addToBackStack(null).commit();
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Sets the static email-login flag before Utilities takes over, so it is already true when
     * that call runs.
     */
    @Override
    public void returnToAppAfterPurchaseComplete() {
        LoginScreen.isEmailLoggedIn = true;
        // Continue With The App Load
        Utilities.returnToAppAfterPurchaseComplete();
        LVATabUtilities.hideKeyboard();
    }

    @Override
    public void reloadCurrentScreen() {
        FullScreenNavigator.refreshFragment(this);
    }

    /**
     * Always returns true to consume the press: a login or sign-up child is popped with the arrow
     * hidden; otherwise the whole screen closes.
     */
    @Override
    public boolean onBackPressed() {
        boolean fragmentChildLoginOrSignUpAdded = isFragmentChildLoginOrSignUpAdded();
        if (fragmentChildLoginOrSignUpAdded) {
            // going back to the first child screen, so the back arrow is hidden
            ivArrBack.setVisibility(View.GONE);
            getChildFragmentManager().popBackStack();

        } else {
            closePurchaseFullScreen();
        }
        return true;
    }

    /**
     * When this screen is the navigator's current fragment, the navigator goes back. Otherwise any
     * login or sign-up child is popped and the activity's own back handling runs.
     */
    public void exit(){
        if (FullScreenNavigator.isTypeCurrentFragmentInstanceof(this.getClass())) {
            FullScreenNavigator.back();
        } else {
            if (isFragmentChildLoginOrSignUpAdded()) {
                getChildFragmentManager().popBackStack();
            }
            LVATabUtilities.mainActivity.onBackPressed();
            LVATabUtilities.hideKeyboard();
        }
    }

    /**
     * Hides the keyboard, then picks the exit by tag and state. With the tag PurchaseScreen, the
     * outer layout fades over 400 ms while sliding down half of getScreenSize()[1] (1920 gives 960
     * pixels). The listener fades in at the start and the navigator goes back at the end. With a
     * login or sign-up child shown, it fades over 100 ms and the navigator goes back as the fade
     * starts. Otherwise the navigator goes back at once.
     */
    private void closePurchaseFullScreen() {
        LVATabUtilities.hideKeyboard();
        if (getTag().equals("PurchaseScreen")) {
            parentConstraintLayout.animate()
                    .alpha(0)
                    .translationY((float) (LVATabUtilities.getScreenSize()[1] * 0.5))
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FullScreenNavigator.back();
                            super.onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (listener != null) {
                                listener.fadeInView();
                            }
                            super.onAnimationStart(animation);
                        }

                    })
                    .start();
        } else if (isFragmentChildLoginOrSignUpAdded()) {
            parentConstraintLayout.animate()
                    .alpha(0)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            FullScreenNavigator.back();
                            super.onAnimationStart(animation);
                        }
                    }).
start();
        } else {
            FullScreenNavigator.back();
        }
    }
}
