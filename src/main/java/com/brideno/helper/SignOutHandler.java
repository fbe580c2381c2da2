/*
 * Signs the user out. It clears static state, login flags, the stored customer identity, unlocked
 * products and purchase records, then relocks videos, clears cached data and shows the login
 * fragments. All preference writes go through apply(), so they are saved asynchronously. Both
 * context and mainActivity must be non-null when signOut runs.
 */
package com.brideno.helper;

import android.content.Context;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

import static com.brideno.core.LVATabUtilities.clearUnlockProducts;
import static com.brideno.core.LVATabUtilities.clearUnlockProductsForPivotshare;
import static com.brideno.core.LVATabUtilities.context;
import static com.brideno.core.LVATabUtilities.mainActivity;
import static com.brideno.core.Utilities.resetStaticVariable;
import static com.brideno.core.Utilities.saveCustomerEmail;
import static com.brideno.core.Utilities.saveExternalCustomerID;
import static com.brideno.core.Utilities.updateCalendarFragment;

public class SignOutHandler {
    public static void signOut(){
        resetStaticVariable();
        OnBoardingActivity.isEmailMatch = false;
        LoginScreen.isEmailLoggedIn = false;
        // The VHX customer keys are overwritten with empty strings rather than removed, so later
        // reads find "" instead of a missing key.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("VHXCustomerID", "").apply();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("VHXCustomerEmail", "").apply();
        saveCustomerEmail("");
        saveExternalCustomerID("");

        // The Pivotshare source uses its own clearing routine for unlocked products.
        if (LVATabUtilities.getDataSource().equals("Pivotshare"))
            clearUnlockProductsForPivotshare();
        else
            clearUnlockProducts();
        // These three purchase keys are removed outright, while CustomerName is kept and set to
        // "".
        mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("PurchasesAlreadyMade").apply();
        mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("AlreadyMadeAPurchase").apply();
        mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("DateInAppPurchasesLastUpdated").apply();
        mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putString("CustomerName", "").apply();

        // Videos are relocked only after the unlocked-product records above are cleared.
        Utilities.sendActionLockVideos();

        DataProvider.clearData();
        // This SharedPreferences is the helper with static setters used from this package, not the
        // Android interface. The terms-accepted and first-onboarding flags are reset to false.
        SharedPreferences.setCustomTermAccepted(false);
        SharedPreferences.setShowedOnBoardScreenFirstTime(false);
        TabLayoutNavigator.showAllLoginFragmentInsideMainTab();

        // Only a CacheBrowseRepository has a cache to reset here; any other repository instance is
        // left as it is.
        if (BrowseRepository.getInstance() instanceof CacheBrowseRepository)
            ((CacheBrowseRepository) BrowseRepository.getInstance()).resetCache();
        updateCalendarFragment();
    }
}
