/*
 * Covers the back key, the stack kept for each tab, locked tabs, search and web tabs, mostly
 * through Screens and the two navigators. TabLayoutNavigator holds the pushed screens of the
 * current tab, and FullScreenNavigator holds an overlay above them. In the first test, back pops
 * the overlay, then the tab's screen, then finishes the activity. Tabs are added as JSON before
 * Screens.main, and app properties change through Device.setAppProperties, in one case after
 * start. Web-tab checks read the URL or HTML data their WebView was given from its shadow.
 */
package com.brideno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brideno.browse.AboutFragment;
import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.core.purchase_screen.SignInScreen;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.webview.LVAWebTab;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The back key across overlays and tab stacks, locked tabs, the blurred background, and the rules of search and web tabs. */
public class NavigationRulesTest extends OnDevice {

    @Test
    public void backClosesTheOverlayThenTheTabsScreenThenLeaves() throws Exception {
        Activity shown = Screens.main();
        Screens.waitFor(shown, "Getting Started");
        Screens.tap(shown, "Getting Started");
        // tapUntil keeps tapping Welcome to the Course in the top fragment until
        // FullScreenNavigator holds a fragment, for up to 5000.
        Device.tapUntil(() -> Screens.top().getView(), "Welcome to the Course", () -> FullScreenNavigator.getCurrentFragment() != null, 5000);
        Screens.settle(shown);
        assertNotNull(FullScreenNavigator.getCurrentFragment());
        Screens.back(shown);
        assertNull(FullScreenNavigator.getCurrentFragment());
        // With the overlay gone, HOME's one pushed screen remains and the title bar shows its
        // name.
        assertEquals(1, TabLayoutNavigator.countFragments());
        assertEquals("Getting Started", ((TextView) shown.findViewById(R.id.title_text)).getText().toString());
        Screens.back(shown);
        // With HOME's stack empty, the title bar shows the app's title again and the activity is
        // still running.
        assertEquals(0, TabLayoutNavigator.countFragments());
        assertEquals("Sample Video App", ((TextView) shown.findViewById(R.id.title_text)).getText().toString());
        assertFalse(shown.isFinishing());
        Screens.back(shown);
        // A third back, with nothing left to pop, finishes the activity.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void eachTabKeepsItsOwnStack() throws Exception {
        Activity shown = Screens.main();
        Screens.waitFor(shown, "Getting Started");
        Screens.tap(shown, "Getting Started");
        // COURSES shows its own empty stack, while HOME keeps the screen pushed on it.
        Screens.tapTab(shown, "COURSES");
        assertEquals(0, TabLayoutNavigator.countFragments());
        Screens.tapTab(shown, "HOME");
        assertEquals(1, TabLayoutNavigator.countFragments());
    }

    @Test
    public void lockedTabShowsSignInAndBackThenLeaves() throws Exception {
        // A locked About tab at position 0, with no customer signed in, so its first screen is the
        // sign-in screen tagged LoginFragment.
        Screens.addTab("{\"TabId\": \"50\", \"Name\": \"Members\", \"Type\": \"tab\", \"IsMainTab\": \"1\", \"Position\": \"0\","
                + " \"TemplateId\": \"4\", \"DataSource\": \"VidApp\", \"Properties\": {\"LockedUntilSignIn\": \"1\", \"AboutDesc\": \"Members only\"}}");
        Activity shown = Screens.main();
        assertEquals("MEMBERS", Screens.tabLabels(shown).get(0));
        assertTrue(TabLayoutNavigator.findFragmentByTag("LoginFragment") instanceof SignInScreen);
        assertTrue(Device.texts(shown).contains("Continue"));
        // Back from the locked tab's sign-in leaves the app instead of showing the locked content.
        Screens.back(shown);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void lockedMoreRowShowsSignInToGuestsOnly() throws Exception {
        // Position 30 puts this locked web tab in More.
        String members = "{\"TabId\": \"51\", \"Name\": \"Members\", \"Type\": \"tab\", \"IsMainTab\": \"1\", \"Position\": \"30\","
                + " \"TemplateId\": \"5\", \"DataSource\": \"VidApp\", \"Properties\": {\"LockedUntilSignIn\": \"1\", \"Website\": \"http://localhost/members.html\"}}";
        Screens.addTab(members);
        Activity shown = Screens.main();
        Screens.openMore(shown, "Members");
        assertTrue(Screens.top() instanceof SignInScreen);
        // Back closes the sign-in screen; after signing in, the same row opens the web tab itself.
        Screens.back(shown);
        Device.storeSignedInCustomer("student@example.com", "1001");
        Screens.openMore(shown, "Members");
        assertTrue(Screens.top() instanceof LVAWebTab);
    }

    @Test
    public void purchaseScreenShowsTheScreenBehindBlurredAsItsBackground() throws Exception {
        Activity shown = Screens.openDrawer();
        // With no customer signed in, this item opens the purchase screen as an overlay.
        Screens.tapId(shown, R.id.sign_out);
        LVAFragment purchase = FullScreenNavigator.getCurrentFragment();
        View root = purchase.getView();
        // Walks down the first-child chain until a view's background is a BitmapDrawable; if no
        // view in the chain has one, the loop ends in an exception.
        while (!(root.getBackground() instanceof BitmapDrawable)) {
            root = (View) Screens.first(root, android.view.ViewGroup.class).getChildAt(0);
        }
        int contentWidth = shown.findViewById(android.R.id.content).getWidth();
        // The background bitmap is a quarter of the content width, rounded down; e.g. 1080 px
        // gives 270 px.
        assertEquals(contentWidth / 4, ((BitmapDrawable) root.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void pivotshareSearchNeedsThreeCharacters() throws Exception {
        Activity shown = Screens.main();
        // The data source changes after start, so the three-character rule applies to searches
        // made after that.
        Device.setAppProperties("DataSource", "Pivotshare");
        search(shown, "we");
        // Two characters push no search screen, and an alert titled with the rule shows instead.
        assertNull(TabLayoutNavigator.findFragmentByTag("SearchView"));
        assertEquals("Search must have at least 3 characters",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        search(shown, "wee");
        assertNotNull(TabLayoutNavigator.findFragmentByTag("SearchView"));
    }

    @Test
    public void websiteTabOfAnAppHostOpensInTheBrowser() throws Exception {
        // A main web tab at position 1 whose address is on an app host.
        Screens.addTab("{\"TabId\": \"52\", \"Name\": \"Live\", \"Type\": \"tab\", \"IsMainTab\": \"1\", \"Position\": \"1\","
                + " \"TemplateId\": \"5\", \"DataSource\": \"VidApp\", \"Properties\": {\"Website\": \"https://zoom.us/j/123\"}}");
        Activity shown = Screens.main();
        Screens.openMore(shown, "Live");
        // The row starts a view intent carrying the tab's address, and the tab's own WebView loads
        // nothing.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://zoom.us/j/123", browser.getDataString());
        assertNull(shadowOf((WebView) Screens.top().getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void websiteTabOfflineOffersReload() throws Exception {
        Activity shown = Screens.main();
        ConnectivityManager network = (ConnectivityManager) shown.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The current network info is kept so it can be put back; null makes the app treat the
        // device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Screens.openMore(shown, "Blog");
        assertTrue(Device.texts(shown).containsAll(Arrays.asList("No internet connection", "Reload")));
        shadowOf(network).setActiveNetworkInfo(online);
        // Once the network is back, Reload loads the Blog page and removes the offline message.
        Screens.tap(shown, "Reload");
        assertTrue(shadowOf((WebView) Screens.top().getView().findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/media/about.html"));
        assertFalse(Device.texts(shown).contains("No internet connection"));
    }

    @Test
    public void websiteTabDownloadsAFileOnceStorageIsAllowed() throws Exception {
        Activity shown = Screens.main();
        Screens.openMore(shown, "Blog");
        WebView page = Screens.top().getView().findViewById(R.id.webview);
        // Fires the page's download listener as if a PDF link were followed; the app must ask for
        // storage permission before it downloads.
        shadowOf(page).getDownloadListener().onDownloadStart("http://localhost/media/week1-plan.pdf", "agent",
                "attachment; filename=week1-plan.pdf", "application/pdf", 100);
        ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Both the grant and the result callback are given, so the app goes on to enqueue exactly
        // one download and show its toast.
        shadowOf(shown).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) shown.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("Download file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportPageShowsProgressUntilItsPageHasLoaded() throws Exception {
        Activity shown = Screens.openDrawer();
        Screens.tapId(shown, R.id.support);
        // The support page shows a progress dialog while its WebView loads.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView page = FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.webView);
        // The shadow WebView never finishes loading by itself, so onPageFinished is called
        // directly with the last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsWithoutContentSaySo() throws Exception {
        // Notes is a template 4 tab without AboutDesc, and Links below is a template 5 tab without
        // Website; both sit in More.
        Screens.addTab("{\"TabId\": \"53\", \"Name\": \"Notes\", \"Type\": \"tab\", \"IsMainTab\": \"1\", \"Position\": \"30\","
                + " \"TemplateId\": \"4\", \"DataSource\": \"VidApp\", \"Properties\": {}}");
        Screens.addTab("{\"TabId\": \"54\", \"Name\": \"Links\", \"Type\": \"tab\", \"IsMainTab\": \"1\", \"Position\": \"31\","
                + " \"TemplateId\": \"5\", \"DataSource\": \"VidApp\", \"Properties\": {}}");
        Activity shown = Screens.main();
        Screens.openMore(shown, "Notes");
        assertTrue(Device.texts(shown).contains("There is no content to load."));
        // The title bar still shows the tab's name when there is nothing to show.
        assertEquals("Notes", ((TextView) shown.findViewById(R.id.title_text)).getText().toString());
        Screens.back(shown);
        // The app's Website property is emptied before Links opens, so the tab has no address and
        // shows only the no-content message.
        Device.setAppProperties("Website", "");
        Screens.openMore(shown, "Links");
        assertEquals(Arrays.asList("There is no content to load."), Device.texts(Screens.top().getView()));
    }

    @Test
    public void pivotshareDrawerOffersAboutTheChannel() throws Exception {
        // Switches to the other data source, with its own app id, before the drawer opens.
        Device.setAppProperties("AppId", "SamplePivotshareApp", "DataSource", "Pivotshare");
        Activity shown = Screens.openDrawer();
        // That source's drawer has no My Videos item but does have About.
        assertFalse(Device.texts(shown).contains("My Videos"));
        Screens.tapId(shown, R.id.about);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof AboutFragment);
        // The channel's description is given to web_about as HTML data.
        WebView page = FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.web_about);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Short movement classes for every day."));
        // about_back closes the About overlay.
        Screens.tapId(shown, R.id.about_back);
        assertFalse(FullScreenNavigator.getCurrentFragment() instanceof AboutFragment);
    }

    /**
     * The same steps as a user's search, tapping through Screens and waiting with settle instead
     * of a fixed time.
     */
    private static void search(Activity shown, String text) throws Exception {
        Screens.tapId(shown, R.id.search_button);
        EditText field = shown.findViewById(R.id.search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(shown);
    }
}
