/*
 * Exercises the main screen's chrome through taps on real views: the toolbar's title, its search,
 * filter and menu buttons, and the side drawer with the screens its rows open. Each test starts
 * the main screen through the Screens helpers and acts with tapId or tap, which settle the screen
 * after each step. It then checks shown texts, a button's visibility, or the fragment on top of
 * TabLayoutNavigator or FullScreenNavigator. Lists that load on other threads are awaited with
 * waitFor. Tests that need a signed-in customer or changed app properties store them before the
 * main screen opens.
 */
package com.brideno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brideno.core.LVADetailsWebViewFragment;
import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.core.purchase_screen.FullScreenLoginFragment;
import com.brideno.helper.CheckoutApp;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.react.FilterFragment;
import com.brideno.refactor.filter.FilterFullScreen;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.junit.Test;

import java.util.Arrays;

/** The toolbar on each screen, search and filter, and the drawer with the screens it opens. */
public class ToolbarDrawerTest extends OnDevice {

    @Test
    public void toolbarShowsBackAndTheScreenNameInsideATab() throws Exception {
        Activity shown = Screens.main();
        // The home list loads on its own thread, so the row is awaited before it is tapped;
        // tapping it pushes a screen inside the tab.
        Screens.waitFor(shown, "Getting Started");
        Screens.tap(shown, "Getting Started");
        assertEquals("Getting Started", title(shown));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.search_button).getVisibility());
        // Inside a pushed screen the menu button goes back: the title returns to the app name and
        // the tab's stack is empty again.
        Screens.tapId(shown, R.id.menu_button);
        assertEquals("Sample Video App", title(shown));
        assertEquals(0, TabLayoutNavigator.countFragments());
        Screens.tapTab(shown, "ABOUT");
        // The ABOUT tab shows no search button.
        assertEquals(View.GONE, shown.findViewById(R.id.search_button).getVisibility());
    }

    @Test
    public void searchListsTheMatchesInTheTabAndCancelClosesThem() throws Exception {
        Activity shown = Screens.main();
        Screens.tapId(shown, R.id.search_button);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.search_content).getVisibility());
        EditText field = shown.findViewById(R.id.search);
        field.setText("week");
        // The search starts from the keyboard's search action, not from a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(shown);
        // Results open as a fragment tagged SearchView on top of the tab, and the search field
        // hides once the query is submitted.
        assertEquals("SearchView", Screens.top().getTag());
        assertTrue(Screens.waitFor(shown, "Week 3: Power"));
        assertEquals(View.GONE, shown.findViewById(R.id.search_content).getVisibility());
        Screens.tapId(shown, R.id.search_button);
        // Cancelling pops the results: no fragment remains on the tab stack and the title is the
        // app's again.
        Screens.tapId(shown, R.id.cancel_action);
        assertEquals(0, TabLayoutNavigator.countFragments());
        assertEquals("Sample Video App", title(shown));
        // Searching again, the typed text can be cleared with the close button.
        Screens.tapId(shown, R.id.search_button);
        // The same EditText is reused, and with text typed in it the close button is visible.
        field.setText("wee");
        assertEquals(View.VISIBLE, shown.findViewById(R.id.close_button).getVisibility());
    }

    @Test
    public void filterButtonShowsOnTabsThatAskForItAndOpensTheFilter() throws Exception {
        Activity shown = Screens.main();
        // The home tab does not ask for the filter, so its button stays hidden until LIBRARY is
        // selected.
        assertEquals(View.GONE, shown.findViewById(R.id.filter_button).getVisibility());
        Screens.tapTab(shown, "LIBRARY");
        Screens.tapId(shown, R.id.filter_button);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof FilterFullScreen);
        // The filter screen hosts a FilterFragment as its first child fragment.
        assertTrue(FullScreenNavigator.getCurrentFragment().getChildFragmentManager().getFragments().get(0) instanceof FilterFragment);
        assertTrue(Device.texts(shown).contains("Filter"));
    }

    @Test
    public void drawerShowsItsSectionsAndSignInForGuests() throws Exception {
        Activity shown = Screens.openDrawer();
        assertTrue(((DrawerLayout) shown.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // A guest sees the trial button and the sign-in link where a signed-in customer would see
        // Sign out.
        assertTrue(Device.texts(shown).containsAll(Arrays.asList("My Videos", "Watchlist", "Favourites", "Downloads",
                "Help", "Support", "FAQ", "Account", "Profile", "Start free trial", "Already have an account? Sign in.")));
        assertEquals("v15", ((TextView) shown.findViewById(R.id.tx_app_version)).getText().toString());
    }

    @Test
    public void drawerHidesHelpWhenSupportAndFaqAreHidden() throws Exception {
        // Set before openDrawer so the drawer is built with both sections hidden; with Support and
        // FAQ both gone the Help heading goes too, while Account stays.
        Device.setAppProperties("HideSidebarFAQ", "1", "HideSidebarSupport", "1");
        Activity shown = Screens.openDrawer();
        assertTrue(Device.texts(shown).contains("Account"));
        assertFalse(Device.texts(shown).contains("FAQ"));
        assertFalse(Device.texts(shown).contains("Support"));
        assertFalse(Device.texts(shown).contains("Help"));
    }

    @Test
    public void favouriteRowOpensItsVideoDetails() throws Exception {
        Device.storeSignedInCustomer("student@example.com", "1001");
        Activity shown = Screens.openDrawer();
        // Favourites load for the stored customer, so the list is awaited before its row is
        // tapped.
        Screens.tapId(shown, R.id.favourites);
        assertTrue(Screens.waitFor(shown, "Lesson 1"));
        Screens.tap(shown, "Lesson 1");
        LVAFragment details = FullScreenNavigator.getCurrentFragment();
        assertTrue(details instanceof VideoDetailScreen2);
        // The details screen is opened with the open_detail_video_from_browse_screen flag set, and
        // its chapters section shows.
        assertTrue(details.getArguments().getBoolean("open_detail_video_from_browse_screen"));
        assertTrue(Device.texts(shown).contains("CHAPTERS"));
    }

    @Test
    public void downloadsOfTheBrowserShowTheEmptyState() throws Exception {
        Activity shown = Screens.openDrawer();
        Screens.tapId(shown, R.id.downloads);
        // Without a stored customer the downloads list is empty, and its empty-state text is
        // awaited because the list loads on another thread.
        assertTrue(Screens.waitFor(shown, "No downloaded videos"));
        // The app closes in the pause after the opening animation: the pages are no longer built.
        Screens.back(shown);
        // The second opening skips settle and only idles, so the browse screen is caught while its
        // opening animation runs.
        Screens.tapId(shown, R.id.menu_button);
        shown.findViewById(R.id.downloads).performClick();
        Device.idle();
        View browse = FullScreenNavigator.getCurrentFragment().getView();
        // Steps the clock 20 ms at a time, for at most 50 steps (one second), and stops as soon as
        // the view has no animation left.
        for (int i = 0; i < 50 && browse.getAnimation() != null; i++) {
            Device.advanceClock(20);
        }
        // The test makes no assertion here: it passes when closing the activities and running a
        // further second of the clock throw nothing.
        Device.closeActivities();
        Device.advanceClock(1000);
    }

    @Test
    public void supportAndFaqOpenTheirPages() throws Exception {
        Activity shown = Screens.openDrawer();
        Screens.tapId(shown, R.id.support);
        // The page's last loaded URL comes from the WebView's Robolectric shadow, and only its
        // suffix is compared.
        assertTrue(page().endsWith("/media/support.html"));
        Screens.back(shown);
        // Back closes the support page, so the drawer has to be reopened before FAQ can be tapped.
        Screens.tapId(shown, R.id.menu_button);
        Screens.tapId(shown, R.id.faqs);
        assertTrue(page().endsWith("/media/faq.html"));
    }

    @Test
    public void profileOffersTheSubscriptionToGuests() throws Exception {
        Activity shown = Screens.openDrawer();
        Screens.tapId(shown, R.id.profile);
        // Without a stored customer, the profile screen shows the subscription offer.
        assertTrue(Device.texts(shown).contains("Start watching with Sample Video App"));
    }

    @Test
    public void signOutEndsTheSessionAndTheButtonThenOffersTheTrial() throws Exception {
        Device.storeSignedInCustomer("student@example.com", "1001");
        Activity shown = Screens.openDrawer();
        assertTrue(Device.texts(shown).contains("Sign out"));
        // The same button signs out; afterwards it reads Start free trial and opens the screen
        // tagged StartFreeTrial with the monthly plan.
        Screens.tapId(shown, R.id.sign_out);
        assertFalse(CheckoutApp.loggedIn());
        // Reopening the drawer shows the relabelled button.
        Screens.tapId(shown, R.id.menu_button);
        assertEquals("Start free trial", ((TextView) shown.findViewById(R.id.sign_out)).getText().toString());
        Screens.tapId(shown, R.id.sign_out);
        assertEquals("StartFreeTrial", FullScreenNavigator.getCurrentFragment().getTag());
        assertTrue(Device.texts(shown).contains("Monthly (1 Week Free Trial)"));
    }

    @Test
    public void signInLinkOpensTheSignInScreen() throws Exception {
        Activity shown = Screens.openDrawer();
        // The sign-in link opens FullScreenLoginFragment with its Continue button.
        Screens.tapId(shown, R.id.tv_sign_in);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof FullScreenLoginFragment);
        assertTrue(Device.texts(shown).contains("Continue"));
    }

    /**
     * The toolbar title's current text.
     */
    private static String title(Activity shown) {
        return ((TextView) shown.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * Throws ClassCastException unless the full-screen fragment on top is an
     * LVADetailsWebViewFragment.
     */
    private static String page() {
        LVADetailsWebViewFragment page = (LVADetailsWebViewFragment) FullScreenNavigator.getCurrentFragment();
        return shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
