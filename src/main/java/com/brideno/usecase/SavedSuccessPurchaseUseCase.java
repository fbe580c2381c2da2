package com.brideno.usecase;

import android.content.SharedPreferences;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the store orders already handed to the app's server, so that an order found again in the
 * store's inventory is saved to the server once.
 */
public class SavedSuccessPurchaseUseCase {

    public interface EmptyResponse {
        void onCallBack(boolean isSuccess);
    }

    // True until the order id has been seen while a customer is signed in (the caller saves it
    // then), false afterwards.
    public static void isSaveSuccessPurchase(String orderId, EmptyResponse callback) {
        SharedPreferences preferences = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0);
        Set<String> saved = new HashSet<String>(preferences.getStringSet("SavedSuccessPurchases", new HashSet<String>()));
        boolean isNew = !saved.contains(orderId);
        if (isNew && Utilities.userIsSignedIn()) {
            saved.add(orderId);
            preferences.edit().putStringSet("SavedSuccessPurchases", saved).apply();
        }
        callback.onCallBack(isNew);
    }
}
