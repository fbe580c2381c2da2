/*
 * Keeps the shared toolbar in step with whichever tab fragment is shown after it is selected,
 * newly added, or returned to with back. Each public entry point first makes search visible. It
 * then gives a root fragment the hamburger menu plus either the title image or the "AppTitle"
 * text, and gives a child fragment the back arrow plus its tab's name from vidAppTabs. Finally the
 * search and filter buttons are recomputed. Every state change goes through static
 * SetupToolbarHandler calls, so whichever call runs last decides what is visible.
 */
package com.brideno.refactor.handler;

import android.text.TextUtils;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.SetupToolbarHandler;

public class ChangingTabOnTheTopInsideTabLayoutListener {

    /**
     * Called on selection: the title and menu icon are set first, then showOrHideSearchButton may
     * undo the unconditional showSearchButton above.
     */
    public static void onSelectedTab(LVAFragment fragment) {
        SetupToolbarHandler.showSearchButton();
        // A parent fragment gets the root look; the title image and text title are mutually
        // exclusive, so one is always hidden.
        if (fragment.isParent()) {

            SetupToolbarHandler.changeImageMenuToHamburger();
            if (SetupToolbarHandler.isIsTitleImage()) {
                SetupToolbarHandler.showImageTitle();
                SetupToolbarHandler.hideTextTitle();
            } else {
                SetupToolbarHandler.changeTextTitle(LVATabUtilities.appProperties.get("AppTitle"));
                SetupToolbarHandler.hideImageTitle();
            }
        } else {
            SetupToolbarHandler.changeImageMenuToBack();
            SetupToolbarHandler.hideImageTitle();
            // With an empty tab id, or an id missing from vidAppTabs, the previous text title
            // stays unchanged.
            if (!TextUtils.isEmpty(fragment.getTabId())) {
                Tab tab = LVATabUtilities.vidAppTabs.get(fragment.getTabId());

                if (tab != null) {
                    SetupToolbarHandler.changeTextTitle(tab.getName());
                }
            }
        }

        showOrHideSearchButton(fragment);
        updateStatusForFilterButton(fragment);
    }

    /**
     * Unlike the other two handlers, the filter button is recomputed only for child fragments, so
     * a parent keeps whatever filter state it had before.
     */
    public static void onAddedNewTab(LVAFragment fragment) {
        SetupToolbarHandler.showSearchButton();
        if (fragment.isParent()) {
            SetupToolbarHandler.changeImageMenuToHamburger();

            if (SetupToolbarHandler.isIsTitleImage()) {
                SetupToolbarHandler.showImageTitle();
                SetupToolbarHandler.hideTextTitle();
            } else {
                SetupToolbarHandler.changeTextTitle(LVATabUtilities.appProperties.get("AppTitle"));
                SetupToolbarHandler.hideImageTitle();
            }
        } else {
            SetupToolbarHandler.changeImageMenuToBack();
            SetupToolbarHandler.hideImageTitle();

            updateStatusForFilterButton(fragment);

            if (!TextUtils.isEmpty(fragment.getTabId())) {
                Tab tab = LVATabUtilities.vidAppTabs.get(fragment.getTabId());

                if (tab != null) {
                    SetupToolbarHandler.changeTextTitle(tab.getName());
                }
            }
        }
        showOrHideSearchButton(fragment);
    }

    /**
     * Same toolbar sequence as onSelectedTab, run after back navigation reveals this fragment.
     */
    public static void onBackPressedTab(final LVAFragment fragment) {
        SetupToolbarHandler.showSearchButton();
        if (fragment.isParent()) {
            SetupToolbarHandler.changeImageMenuToHamburger();

            if (SetupToolbarHandler.isIsTitleImage()) {
                SetupToolbarHandler.showImageTitle();
                SetupToolbarHandler.hideTextTitle();
            } else {
                SetupToolbarHandler.changeTextTitle(LVATabUtilities.appProperties.get("AppTitle"));
                SetupToolbarHandler.hideImageTitle();
            }
        } else {
            SetupToolbarHandler.changeImageMenuToBack();
            SetupToolbarHandler.hideImageTitle();
            if (!TextUtils.isEmpty(fragment.getTabId())) {
                Tab tab = LVATabUtilities.vidAppTabs.get(fragment.getTabId());

                if (tab != null) {
                    SetupToolbarHandler.changeTextTitle(tab.getName());
                }
            }
        }
        showOrHideSearchButton(fragment);
        updateStatusForFilterButton(fragment);

    }


    private static void showOrHideSearchButton(LVAFragment fragment) {
        // Search stays only on CollectionOrVideoTab fragments whose tab id is not "SearchScreen";
        // every other fragment also closes any open search field and dismisses the keyboard.
        if (fragment instanceof CollectionOrVideoTab && !fragment.getTabId().equals("SearchScreen")) {
            SetupToolbarHandler.showSearchButton();
        } else {
            SetupToolbarHandler.hideSearchButton();
            SetupToolbarHandler.hideSearch();
            LVATabUtilities.hideKeyboard();
        }
    }


    /**
     * No tab id means no tab properties to consult, so the filter button is hidden.
     */
    private static void updateStatusForFilterButton(LVAFragment fragment) {
        if (TextUtils.isEmpty(fragment.getTabId())) {
            SetupToolbarHandler.hideFilterButton();
        } else {
            if (checkStatusFilterButton(fragment.getTabId())) {
                SetupToolbarHandler.showFilterButton();
            } else {
                SetupToolbarHandler.hideFilterButton();
            }

        }

    }

    /**
     * True only when the tab exists and its "NavBarFilterView" property is exactly "1": "1" shows
     * the filter, "0", empty or missing hides it, and any exception, such as the property not
     * being a String, also yields false.
     */
    private static boolean checkStatusFilterButton(String tabId) {
        try {
            if (!TextUtils.isEmpty(tabId)) {
                Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
                if (tab != null) {
                    String filterView = (String) tab.getProperties().get("NavBarFilterView");
                    return (!TextUtils.isEmpty(filterView) && filterView.equals("1")) ? true : false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
