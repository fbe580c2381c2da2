/*
 * Shows a purchase prompt with subscribe, buy-to-own, login and browse buttons, themed from the
 * ColorScheme and HighlightHEX app properties. onCreateView inflates the layout, binds and styles
 * the views in initView, fills the image and texts in initData, then registers an UNLOCKVIDEOS
 * receiver unless the BROADCAST argument is true. The subscribe, buy-to-own and login buttons fade
 * the panel out and open the next screen when the fade starts, through the overridable
 * goToPurchase and loginScreen hooks. When the unlock broadcast arrives while the user is logged
 * in, the receiver removes this fragment and pops the full-screen navigator. Subclasses reuse the
 * protected views and hooks after the base setup has run.
 */
package com.brideno.core.features;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.AnimationInterface;
import com.brideno.core.purchase_screen.FullScreenLoginFragment;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.animation.ShowBlurBackgroundViewBehind;
import com.brideno.refactor.navigator.FullScreenNavigator;

/**
 * Is show purchase screen when you use subscription or buy to own:
 */

public class BasePurchaseFragment extends ShowBlurBackgroundViewBehind implements View.OnClickListener, AnimationInterface {

    /**
     * Argument key for welcome mode: Browse shows and Buy To Own hides, Close and Browse
     * rebroadcast the unlock action, and Back finishes the activity while custom terms are
     * unaccepted.
     */
    protected static final String WELCOME = "welcome";
    /**
     * Argument key; when true, no unlock receiver is registered, and destroying the view hides the
     * main activity's loginContainer instead.
     */
    protected static final String BROADCAST = "boardCast";
    /**
     * Static and shared by every instance: any instance sets it true in onCreateView and false in
     * onDestroyView.
     */
    public static boolean isShow;
    private ConstraintLayout subConstraint;
    private View view;
    private ImageView ivThumbnailPurchase;
    private View mainLayout;
    private View viewMask;
    /**
     * Created lazily on the first registration and reused afterwards.
     */
    private UnlockOrLockVideos notificationUnlockVideos;
    protected TextView tvTitle;
    protected TextView tvDescription;
    protected Button btnSignUpSubscription;
    protected Button btnLogin;
    protected Button btnBrowse;
    protected Button btnBuyToOwn;
    private ImageView ivClose;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShow = false;
        // Unregisters under exactly the conditions in which onCreateView registered (no arguments,
        // or BROADCAST false), so the receiver is only unregistered if it was registered.
        if (getArguments() != null) {
            if (!getArguments().getBoolean(BROADCAST)) {
                unregisterUnlockOrLockVideos();
            } else {
                LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.INVISIBLE);
            }
        } else {
            unregisterUnlockOrLockVideos();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because initView looks every widget up in this view.
        view = inflater.inflate(R.layout.fragment_purchase_new, container, false);
        isShow = true;
        // init view:
        initView();
        // Runs after initView because it writes into the views that initView binds.
        initData();
        //register event subscription or buy to own complete:
        if (getArguments() != null) {
            if (!getArguments().getBoolean(BROADCAST)) {
                registerUnlockOrLockVideos();
            }
        } else {
            registerUnlockOrLockVideos();
        }
        return view;
    }

    private void initData() {
        // A feature-graphic URL wins; otherwise a drawable named image_launch is looked up by
        // name, and getIdentifier returns 0 when none exists, so no image is loaded then.
        String imgThumbnail = LVATabUtilities.appProperties.get("AndroidFeatureGraphic");
        if (imgThumbnail == null) {
            int getAnyImgApp = getResources().getIdentifier("image_launch", "drawable", getContext().getPackageName());
            if (getAnyImgApp != 0) {
                Glide.with(LVATabUtilities.context)
                        .load(getAnyImgApp)
                        .centerCrop()
                        .into(ivThumbnailPurchase);
            }
        } else {
            // Set image for android feature graphic on purchase:
            SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(ivThumbnailPurchase, imgThumbnail);
            Log.d("AndroidFeatureGraphic", "initData: " + imgThumbnail);
        }
        tvTitle.setText(TextResourceProvider.getTitleCustomPurchaseScreen1());
        tvDescription.setText(TextResourceProvider.getDescriptionCustomPurchaseScreen1());
        btnSignUpSubscription.setText(TextResourceProvider.getLabelSubscriptionButton());
        btnBuyToOwn.setText(TextResourceProvider.getLabelBuyToOwnButton());
        btnBrowse.setText(TextResourceProvider.getLabelBrowseButton());
        btnLogin.setText(TextResourceProvider.getLabelLoginButton());
    }

    private void initView() {
        // Init layout view:
        mainLayout = view.findViewById(R.id.main_constraint);
        // Init view mask:
        viewMask = view.findViewById(R.id.viewMask);
        // Init close view:
        ivClose = view.findViewById(R.id.ivClose);
        // Init thumbnail image view:
        ivThumbnailPurchase = view.findViewById(R.id.ivThumbnailPurchase);
        // Init title:
        tvTitle = view.findViewById(R.id.tvTitle);
        // Init description:
        tvDescription = view.findViewById(R.id.tvDescription);
        // Init sign in:
        btnSignUpSubscription = view.findViewById(R.id.btnSignUpSubscription);

        btnLogin = view.findViewById(R.id.btnLogin);

        btnBrowse = view.findViewById(R.id.btnBrowse);

        subConstraint = view.findViewById(R.id.subConstraint);

        btnBuyToOwn = view.findViewById(R.id.btnBuyToOwn);

        ivClose.setOnClickListener(this);

        btnLogin.setOnClickListener(this);

        btnBrowse.setOnClickListener(this);

        btnSignUpSubscription.setOnClickListener(this);

        btnBuyToOwn.setOnClickListener(this);

        //Set style for image close:
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        if (colorScheme == null) {
            colorScheme = "Light";
        }
        // The close icon gets the same grey tint in both schemes.
        int hexClose = Color.parseColor("#7e7e7e");
        ivClose.setColorFilter(hexClose);

        //Set style for button:
        GradientDrawable buttonBorder;
        if (colorScheme.equals("Dark")) {
            buttonBorder = getBorderButton("#ffffff");
            subConstraint.setBackgroundColor(Color.parseColor("#000000"));
            btnLogin.setTextColor(Color.WHITE);
            btnBrowse.setTextColor(Color.WHITE);
            btnSignUpSubscription.setTextColor(Color.WHITE);
            btnBuyToOwn.setTextColor(Color.WHITE);
            tvTitle.setTextColor(Color.WHITE);
            viewMask.setBackgroundColor(Color.parseColor("#000000"));
            tvDescription.setTextColor(Color.WHITE);

        } else {
            buttonBorder = getBorderButton("#000000");
            btnLogin.setTextColor(Color.BLACK);
            btnBrowse.setTextColor(Color.BLACK);
            btnSignUpSubscription.setTextColor(Color.WHITE);
            btnBuyToOwn.setTextColor(Color.WHITE);
            subConstraint.setBackgroundColor(Color.WHITE);
            viewMask.setBackgroundColor(Color.WHITE);
            // Only the light scheme dims the white mask, using the same alpha that fadeInView
            // animates the panel to.
            viewMask.setAlpha(getAlpha());
            tvTitle.setTextColor(Color.BLACK);
            tvDescription.setTextColor(Color.BLACK);

        }
        tvTitle.setTypeface(LVATabUtilities.getCustomFont1());
        tvTitle.setTextSize(24);
        tvDescription.setTypeface(LVATabUtilities.getCustomFont2());
        tvDescription.setTextSize(15);
        btnSignUpSubscription.setTypeface(LVATabUtilities.getCustomFont2());
        btnBrowse.setTypeface(LVATabUtilities.getCustomFont2());
        btnLogin.setTypeface(LVATabUtilities.getCustomFont2());
        // Login starts with the filled highlight background and switches to the outline below once
        // any purchase button is shown, so the fill goes to the purchase buttons.
        btnLogin.setBackground(getGradientButtonBackground());

        // Show and hide button Buy To Own and Subscription:
        btnBuyToOwn.setVisibility(View.GONE);
        // Both purchase buttons start hidden, and each becomes visible only if the app offers that
        // kind of purchase.
        btnSignUpSubscription.setVisibility(View.GONE);

        if (Utilities.appOffersSubscriptionPurchases()) {
            btnSignUpSubscription.setVisibility(View.VISIBLE);
            btnSignUpSubscription.setBackground(getGradientButtonBackground());
            btnLogin.setBackground(buttonBorder);
        }
        if (Utilities.appOffersBuyToOwnPurchases()) {
            btnBuyToOwn.setVisibility(View.VISIBLE);
            btnBuyToOwn.setBackground(getGradientButtonBackground());
            btnLogin.setBackground(buttonBorder);
        }

        // Browse appears only in welcome mode, which also hides Buy To Own even when it is
        // offered; for example, welcome true with both purchases offered leaves Subscribe, Login
        // and Browse visible.
        if (getArguments() != null) {
            if (getArguments().getBoolean(WELCOME)) {
                btnBrowse.setBackground(buttonBorder);
                btnBuyToOwn.setVisibility(View.GONE);
            } else {
                btnBrowse.setVisibility(View.GONE);
            }
        } else {
            btnBrowse.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected View getMainView() {
        // Supplies the superclass with the panel it animates; getRootView below supplies the whole
        // layout.
        return subConstraint;
    }

    @Override
    protected View getRootView() {
        return mainLayout;
    }

    @Override
    public void onClick(View v) {
        // Subscribe and Buy To Own both lead to goToPurchase through the "Subscribe" destination;
        // only Close and Browse leave the screen directly.
        switch (v.getId()) {
            case R.id.btnSignUpSubscription:
                fadeOutView("Subscribe");
                break;
            case R.id.btnLogin:
                fadeOutView("Login");
                break;
            case R.id.ivClose:
                // With the terms screen feature on, Close goes through the activity's back
                // handling; otherwise it pops the full-screen navigator directly.
                if (ConditionUsingFeature.allowUseTermsScreen()) {
                    getActivity().onBackPressed();
                } else {
                    FullScreenNavigator.back();
                }
                reloadData();
                break;
            case R.id.btnBuyToOwn:
                fadeOutView("Subscribe");
                break;
            case R.id.btnBrowse:
                // With the terms feature on, Browse opens the terms screen on top: accepting pops
                // one screen and declining does nothing. Without it, Browse pops this screen.
                if (ConditionUsingFeature.allowUseTermsScreen()) {
                    ListenerTermActions listenerTermActions = new ListenerTermActions() {
                        @Override
                        public void onClickDecline(String msg) {

                        }

                        @Override
                        public void onClickAccept(String msg) {
                            FullScreenNavigator.back();
                        }
                    };
                    FullScreenNavigator.open(TermsScreen.newInstanceCloseOne(listenerTermActions, getClass().getName()), "TermsScreen");
                } else {
                    FullScreenNavigator.back();
                }
                // Runs right after navigation is started, so in welcome mode the unlock broadcast
                // goes out whatever the terms outcome.
                reloadData();
                break;
        }
    }

    protected void goToPurchase() {
        // Overridable hook called from fadeOutView for the "Subscribe" destination; passes this
        // fragment to the purchase screen.
        Utilities.showPurchaseFullScreen(this, "PurchaseScreen");
    }

    /**
     * if welcome screen is shown before when you reload after close again
     */

    private void reloadData() {
        // Sends the unlock broadcast only in welcome mode; any registered UnlockOrLockVideos
        // receiver reacts to it, but only when the user is logged in.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean(WELCOME)) {
                Intent intent = new Intent();
                intent.setAction("com.brideno.core.UNLOCKVIDEOS");
                LVATabUtilities.context.sendBroadcast(intent);
            }
        }
    }

    protected void loginScreen() {
        // Overridable hook called from fadeOutView for "Login"; hands this fragment to the login
        // fragment's factory.
        FullScreenNavigator.open(FullScreenLoginFragment.newInstanceBackToScreenWhenSuccessAPI(this), "Login");
    }

    /**
     * Builds a new filled rounded rectangle on each call. If HighlightHEX is missing, "#null"
     * fails to parse, IllegalArgumentException is caught, and the fill falls back to red.
     */
    public GradientDrawable getGradientButtonBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(10);

        //Use a default color if the hex value isn't working
        try {
            gradientDrawable.setColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        } catch (IllegalArgumentException nfe) {
            gradientDrawable.setColor(Color.RED);
        }
        return gradientDrawable;
    }

    /**
     * Outline of 5 px in the given color with the same corner radius; the color string has no
     * fallback, so it must be parseable.
     */
    public GradientDrawable getBorderButton(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setStroke(5, Color.parseColor(color));
        return gradientDrawable;
    }

    /**
     * Each call registers the receiver again, so every call must be matched by one
     * unregisterUnlockOrLockVideos.
     */
    public void registerUnlockOrLockVideos() {
        if (notificationUnlockVideos == null) {
            notificationUnlockVideos = new UnlockOrLockVideos();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brideno.core.UNLOCKVIDEOS");
        getContext().registerReceiver(notificationUnlockVideos, intentFilter);
    }

    public void unregisterUnlockOrLockVideos() {
        // The field stays set after unregistering, so the null check only skips the case where
        // nothing was ever created.
        if (notificationUnlockVideos != null) {
            getContext().unregisterReceiver(notificationUnlockVideos);
        }
    }

    /**
     * Inner receiver that can reach the fragment; it ignores the broadcast while logged out, and
     * it removes the fragment only while it is still added.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!CheckoutApp.loggedIn()) {
                return;
            }
            if(isAdded()){
                FullScreenNavigator.removeFragment(BasePurchaseFragment.this);
                FullScreenNavigator.back();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume Back only in welcome mode with custom terms unaccepted, after
        // finishing the activity; false lets normal back handling continue.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean(WELCOME)) {
                // If user not accept custom term screen, exit app. If not, show any video:
                if (!SharedPreferences.isCustomTermsAccepted()) {
                    getActivity().finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Process animation show purchase view, use this purchase view when init this screen.
     * Animates to the screen alpha over 1.3s:
     */

    @Override
    public void fadeInView() {
        // Animates the panel from its current alpha to getAlpha() over 1300 ms.
        subConstraint.animate()
                .alpha(getAlpha())
                .setDuration(1300L)
                .start();
    }

    /**
     * Process animation hide purchase view, then open the destination. Animates alpha to 0:
     */
    @Override
    public void fadeOutView(String destination) {
        // Fades the panel to 0 over 450 ms.
        subConstraint.animate()
                .alpha(0.0f) // target value at animation end
                .setDuration(450L) // duration
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The destination opens at the start of the fade, not its end, so the next
                        // screen appears while this panel is still fading; any other string only
                        // fades.
                        switch (destination) {
                            case "Login":
                                loginScreen();
                                break;
                            case "Subscribe":
                                goToPurchase();
                                break;
                        }
                        super.onAnimationStart(animation);
                    }
                })
                .start();
    }
}
