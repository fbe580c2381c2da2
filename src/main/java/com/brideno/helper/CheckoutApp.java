package com.brideno.helper;

import com.brideno.core.Utilities;

/**
 * Sign-in state of the customer.
 */
public class CheckoutApp {
    public static boolean loggedIn() {
        return Utilities.userIsSignedIn();
    }
}
