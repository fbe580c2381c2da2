/*
 * Opens, closes and inspects full-screen fragments stacked over the main activity's content
 * container, android.R.id.content, through its support FragmentManager. The open overloads add a
 * fragment on top and push the transaction onto the back stack, so back and popToRoot undo them.
 * getCurrentFragment reads the fragment currently found in that container, and the open overloads
 * use it to avoid stacking a second instance of the same class. Opening and refreshing commit with
 * state loss allowed, so they do not throw after the activity has saved its state.
 */
package com.brideno.refactor.navigator;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

import java.util.List;

public class FullScreenNavigator {

    /**
     * Opens with caller-chosen animations and tags the fragment with its class name; nothing
     * happens if the fragment is already added or the current top fragment has the same class.
     */
    public static void open(Fragment fragment, @AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        if (fragment == null || fragment.isAdded()) {
            return;
        }

        LVAFragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
            return;
        }

        FragmentTransaction transaction = LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        String name = fragment.getClass().getName();
        transaction.add(android.R.id.content, fragment, name).addToBackStack(null).commitAllowingStateLoss();
    }


    /**
     * Skips the same-class check and custom animations, and always uses the tag "Preview", so
     * findFragmentByTag("Preview") returns the most recent one.
     */
    public static void open(Fragment fragment) {
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "Preview").addToBackStack(null).commitAllowingStateLoss();

    }

    /**
     * The id both chooses the transition and becomes the fragment's tag for later
     * findFragmentByTag lookups.
     */
    public static void open(Fragment fragment, String id) {
        if (fragment == null || fragment.isAdded()) {
            return;
        }

        LVAFragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
            return;
        }

        FragmentTransaction transaction = LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction();
        // "NewScreen" keeps the default transition, the login and purchase screens slide down with
        // a fade, several other screens slide down, and any unknown id slides in from the right.
        switch (id) {
            case "NewScreen":
                break;
            case "BROWSE":
            case "DetailsScreen":
                transaction.setCustomAnimations(R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case "Profile":
                transaction.setCustomAnimations(R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case "Login":
                transaction.setCustomAnimations(R.anim.slide_in_down_and_fade_in,
                        R.anim.fade_out, R.anim.slide_in_down_and_fade_in, R.anim.fade_out);
                break;

            case "LoginWithoutFadeIn":
                transaction.setCustomAnimations(R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_down);
                break;

            case "StartFreeTrial":
                transaction.setCustomAnimations(R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case "PurchaseScreen":
                transaction.setCustomAnimations(R.anim.slide_in_down_and_fade_in,
                        R.anim.fade_out, R.anim.slide_in_down_and_fade_in, R.anim.fade_out);
                break;

            case "PurchaseScreenWithoutFadeIn":
                transaction.setCustomAnimations(R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            default:
                transaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }

        transaction.add(android.R.id.content, fragment, id).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Starts a separate activity rather than a fragment, so the back stack here is not touched.
     */
    public static void openLoginOrProfileScreen() {
        Intent intent = new Intent(LVATabUtilities.mainActivity, LVATabUtilities.LoginScreenClass);
        LVATabUtilities.mainActivity.startActivity(intent);
        LVATabUtilities.mainActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * popBackStack is queued rather than run at once, so the current fragment changes only after
     * the manager executes it.
     */
    public static void back() {
        try {
            LVATabUtilities.mainActivity.getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no back-stack entry exists, meaning no overlay opened through these methods is
     * showing.
     */
    public static boolean isRootFragmentVisible() {
        return LVATabUtilities.mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0 ? false : true;
    }


    /**
     * Returns null when the container is empty or holds a fragment that is not an LVAFragment.
     */
    public static LVAFragment getCurrentFragment() {
        Fragment fragment = LVATabUtilities.mainActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && fragment.isAdded()) {
            if (fragment instanceof LVAFragment) {
                return ((LVAFragment) fragment);
            }
        }
        return null;
    }

    /**
     * Detaching and attaching in one transaction destroys and rebuilds the fragment's view;
     * reordering is turned off on Android O and later, and any failure is ignored.
     */
    public static void refreshFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;

        try {
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                transaction.setReorderingAllowed(false);
            }
            transaction.detach(fragment).attach(fragment).commitAllowingStateLoss();

        } catch (Exception ea) {

        }
    }

    /**
     * Entries are read before any queued pop runs, and popping an entry inclusively also pops
     * everything above it. With 3 entries, i=1 removes entries 1 and 2, and i=2 queues entry 2
     * again, leaving only the oldest entry.
     */
    public static void popToRoot() {
        FragmentManager manager = LVATabUtilities.mainActivity.getSupportFragmentManager();
        int backStackCount = manager.getBackStackEntryCount();
        for (int i = 1; i < backStackCount; i++) {
            FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(i);
            manager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Removal is not added to the back stack, so back will not bring the fragment back.
     */
    public static void removeFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;
        try {
            fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception e) {

        }
    }

    /**
     * Same as removeFragment but with the slide-down animations used by the open overloads.
     */
    public static void removeFragmentWithAnimation(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;
        try {
            fragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down,
                    R.anim.slide_in_down, R.anim.slide_out_down).remove(fragment).commit();
        } catch (Exception e) {

        }
    }

    /**
     * Replace removes the fragments now in the content container; because it is added to the back
     * stack, back restores them. A null fragment or empty tag does nothing.
     */
    public static void replace(Fragment fragment, String tag) {
        if (fragment == null || TextUtils.isEmpty(tag)) return;
        try {
            LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).addToBackStack(null).commit();
        } catch (Exception e) {

        }
    }

    /**
     * Matches the exact class name only, so an instance of a subclass returns false.
     */
    public static boolean isTypeCurrentFragmentInstanceof(Class className) {
        LVAFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) return false;
        if (currentFragment.getClass().getName().equals(className.getName())) return true;
        return false;
    }

    /**
     * Returns null when no fragment has this tag; the tagged fragment must be an LVAFragment for
     * the cast to succeed.
     */
    public static LVAFragment findFragmentByTag(String id) {
        return (LVAFragment) LVATabUtilities.mainActivity.getSupportFragmentManager().findFragmentByTag(id);
    }

    public static List<Fragment> getFragments() {
        return LVATabUtilities.mainActivity.getSupportFragmentManager().getFragments();
    }

}
