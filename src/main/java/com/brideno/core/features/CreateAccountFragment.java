/*
 * Shows a create-account prompt with Create Account, Login and Close buttons, themed from the
 * ColorScheme and HighlightHEX app properties. Both actions build a PurchaseScreen with colors
 * matching the scheme and an item whose video id is "-1111". First they store a Video with that
 * same id in vidAppVideos, then open the screen full screen, in account-creation or login mode.
 * onCreateView always registers an UNLOCKVIDEOS receiver and onDestroyView always unregisters it.
 * When the broadcast arrives while the user is logged in, the receiver clears every navigator
 * fragment that is not a CollectionOrVideoTab.
 */
package com.brideno.core.features;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.CheckoutApp;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.List;

public class CreateAccountFragment extends LVAFragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the page index.
     */
    private static final String POSITION = "position";
    /**
     * Static and shared: set true when any instance creates its view and false when any destroys
     * it.
     */
    public static boolean isShow;
    private View view;
    private ImageView ivThumbnailPurchase;
    private View mainLayout;
    private TextView tvTitle;
    private TextView tvDescription;
    private Button btnCreateAccount;
    private Button btnLogin;
    private UnlockOrLockVideos notificationUnlockVideos;

    /**
     * Builds the fragment with the page index in its arguments bundle.
     */
    public static CreateAccountFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(POSITION, page);
        CreateAccountFragment fragment = new CreateAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShow = false;
        // Unregisters unconditionally, matching the unconditional registration in onCreateView.
        unregisterUnlockOrLockVideos();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purchase_create_account, container, false);
        isShow = true;
        //register event subscription or buy to own complete:
        registerUnlockOrLockVideos();
        initView();
        initData();
        return view;
    }

    private void initData() {
        // Only the bundled image_launch drawable is used; getIdentifier returns 0 when it is
        // absent, and then no image is loaded.
        int getAnyImgApp = getResources().getIdentifier("image_launch", "drawable", getContext().getPackageName());
        if (getAnyImgApp != 0) {
            Glide.with(LVATabUtilities.context)
                    .load(getAnyImgApp)
                    .centerCrop()
                    .into(ivThumbnailPurchase);
        }
        tvTitle.setText("Create account for " + LVATabUtilities.appProperties.get("AndroidTitle"));
    }

    private void initView() {
        // Init layout view:
        mainLayout = view.findViewById(R.id.main_constraint);
        // Init thumbnail image view:
        ivThumbnailPurchase = view.findViewById(R.id.ivThumbnailPurchase);
        // Init title:
        tvTitle = view.findViewById(R.id.tvTitle);
        // Init description:
        tvDescription = view.findViewById(R.id.tvDescription);
        // Init sign in:
        btnCreateAccount = view.findViewById(R.id.btnCreateAccount);

        btnLogin = view.findViewById(R.id.btnLogin);

        btnCreateAccount.setOnClickListener(this);

        btnLogin.setOnClickListener(this);

        view.findViewById(R.id.ivClose).setOnClickListener(this);

        // Resolve color scheme:
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        // Only the exact value "Dark" gives dark styling; null or anything else counts as light.
        if (colorScheme == null) {
            colorScheme = "Light";
        }
        int hexClose = Color.parseColor("#7e7e7e");

        //Set style for button:
        GradientDrawable buttonBorder;
        // Only dark mode recolors the main layout. The Create Account text is white in both
        // schemes because it sits on the highlight fill.
        if (colorScheme.equals("Dark")) {
            buttonBorder = getBorderButton("#ffffff");
            mainLayout.setBackgroundColor(Color.parseColor("#141414"));
            btnLogin.setTextColor(Color.parseColor("#ffffff"));
            btnCreateAccount.setTextColor(Color.parseColor("#ffffff"));
            tvTitle.setTextColor(Color.parseColor("#ffffff"));
            tvDescription.setTextColor(Color.parseColor("#ffffff"));

        } else {
            buttonBorder = getBorderButton("#000000");
            btnLogin.setTextColor(Color.parseColor("#000000"));
            btnCreateAccount.setTextColor(Color.parseColor("#ffffff"));
            tvTitle.setTextColor(Color.parseColor("#000000"));
            tvDescription.setTextColor(Color.parseColor("#000000"));
        }
        // Create Account gets the filled highlight background; Login gets the outline in the
        // scheme's contrast color.
        setGradientColor();
        btnLogin.setBackground(buttonBorder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                // Close goes through the activity's back handling.
                getActivity().onBackPressed();
                break;
            case R.id.btnLogin:
                loginScreen();
                break;
            case R.id.btnCreateAccount:
                String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
                if (colorScheme == null) {
                    colorScheme = "Light";
                }
                PurchaseScreen purchaseScreen = new PurchaseScreen();
                // Unlike setGradientColor, this parse of HighlightHEX has no fallback color.
                purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                purchaseScreen.buttonFontHEX = Color.WHITE;
                // Background and text colors follow the same Dark/Light rule as initView, so the
                // opened screen matches this one.
                purchaseScreen.backgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.WHITE;
                purchaseScreen.textHEX = colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
                // The item's id and the Video stored in vidAppVideos share the id "-1111", so both
                // refer to the same entry.
                purchaseScreen.setItemToPurchase(new ItemToPurchase("video", "-1111"));
                purchaseScreen.setShowAccountCreationScreen(true);
                Video video = new Video();
                video.setVideoId("-1111");
                video.setTitle("This video is part of a subscription");
                LVATabUtilities.vidAppVideos.put("-1111", video);
                FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
                break;
        }
    }

    /**
     * Same setup as the Create Account branch, except that it enables the login screen instead of
     * account creation.
     */
    private void loginScreen() {
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        if (colorScheme == null) {
            colorScheme = "Light";
        }
        PurchaseScreen purchaseScreen = new PurchaseScreen();
        purchaseScreen.setShowLoginScreen(true);
        purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
        purchaseScreen.buttonFontHEX = Color.WHITE;
        purchaseScreen.backgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.WHITE;
        purchaseScreen.textHEX = colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
        Video video = new Video();
        video.setVideoId("-1111");
        video.setTitle("This video is part of a subscription");
        purchaseScreen.setItemToPurchase(new ItemToPurchase("video", "-1111"));
        LVATabUtilities.vidAppVideos.put("-1111", video);
        FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
    }

    /**
     * Fills Create Account with the highlight color, falling back to red when the catch applies;
     * it writes to btnCreateAccount directly, so it must run after that button is bound.
     */
    public void setGradientColor () {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(10);

        //Use a default color if the hex value isn't working
        try {
            gradientDrawable.setColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        } catch (NumberFormatException nfe) {
            gradientDrawable.setColor(Color.RED);
        }

        btnCreateAccount.setBackground(gradientDrawable);
    }

    /**
     * A 5 px outline with a 10 px radius in the given color, with no fallback for an unparseable
     * color.
     */
    public GradientDrawable getBorderButton(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setStroke(5, Color.parseColor(color));
        return gradientDrawable;
    }

    public void registerUnlockOrLockVideos() {
        // The receiver is created once and reused; each call registers it again, so calls must
        // stay paired with unregister.
        if (notificationUnlockVideos == null) {
            notificationUnlockVideos = new UnlockOrLockVideos();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brideno.core.UNLOCKVIDEOS");
        getContext().registerReceiver(notificationUnlockVideos, intentFilter);
    }

    public void unregisterUnlockOrLockVideos() {
        if (notificationUnlockVideos != null) {
            getContext().unregisterReceiver(notificationUnlockVideos);
        }
    }

    public class UnlockOrLockVideos extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored while the user is logged out.
            if (!CheckoutApp.loggedIn()) {
                return;
            }
            List<Fragment> fragments = FullScreenNavigator.getFragments();
            if (fragments != null && fragments.size() > 0) {
                // Removes each navigator fragment that is not a CollectionOrVideoTab and pops back
                // once for each; for example, a tab, a purchase screen and this fragment give two
                // removals and two back calls, leaving the tab.
                for (Fragment fragment : fragments) {
                    if (!(fragment instanceof CollectionOrVideoTab)) {
                        FullScreenNavigator.removeFragment(fragment);
                        FullScreenNavigator.back();
                    }
                }
            }
        }
    }
}
