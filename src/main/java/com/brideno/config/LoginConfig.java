package com.brideno.config;

import com.brideno.core.LVATabUtilities;

/**
 * The fields the sign-in and sign-up forms require: Kajabi and DAP find customers by email only,
 * the other data sources take an email and a password.
 */
public class LoginConfig {
    private static boolean emailOnly() {
        return LVATabUtilities.getDataSource().matches("Kajabi|DAP");
    }

    public static boolean emailRequiredForLogin() {
        return true;
    }

    public static boolean passwordRequiredForLogin() {
        return !emailOnly();
    }

    public static boolean nameRequiredForLogin() {
        return false;
    }

    public static boolean emailRequiredForCreateAccount() {
        return true;
    }

    public static boolean passwordRequiredForCreateAccount() {
        return !emailOnly();
    }

    public static boolean nameRequiredForCreateAccount() {
        return !emailOnly();
    }
}
