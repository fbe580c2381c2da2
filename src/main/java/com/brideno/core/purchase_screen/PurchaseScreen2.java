package com.brideno.core.purchase_screen;

/**
 * Purchase screen opened from the welcome screen's register button; its login page is
 * PurchaseScreen2LoginFragment, whose result constant it shares.
 */
public class PurchaseScreen2 extends FullScreenPurchaseScreen {
    public static final String Vidapp_User_Active = PurchaseScreen2LoginFragment.Vidapp_User_Active;
}
