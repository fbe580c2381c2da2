package com.brideno.core.purchase_screen;

/**
 * The email and password login page of the purchase screen: the purchase page in login mode.
 */
public class PurchaseScreen2LoginFragment extends PurchaseScreenChildFragment {
    public static final String Vidapp_User_Active = "Vidapp_User_Active";

    public PurchaseScreen2LoginFragment() {
        setShowLogin(true);
    }
}
