package com.brideno.core.purchase_screen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Purchase screen that can open straight on its login or account creation page.
 */
public class PurchaseScreen extends FullScreenPurchaseScreen {
    public static String emailBeforeRefresh = "";
    public static String nameBeforeRefresh = "";
    public static String passwordBeforeRefresh = "";

    private boolean showLoginScreen;
    private boolean showAccountCreationScreen;

    public void setShowLoginScreen(boolean showLoginScreen) {
        this.showLoginScreen = showLoginScreen;
    }

    public void setShowAccountCreationScreen(boolean showAccountCreationScreen) {
        this.showAccountCreationScreen = showAccountCreationScreen;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when first created: after a rebuild the child manager restores the page shown.
        if (savedInstanceState == null) {
            if (showLoginScreen) {
                showLoginScreen();
            } else if (showAccountCreationScreen) {
                showSignUpScreen();
            }
        }
    }
}
