package com.brideno.core.purchase_screen;

/**
 * Host of the purchase pages: the pages ask it to swap in the login or sign-up page, to close after
 * a purchase or login, or to rebuild itself.
 */
public interface PurchaseScreenInterface {
    void showLoginScreen();

    void showSignUpScreen();

    void returnToAppAfterPurchaseComplete();

    void reloadCurrentScreen();
}
