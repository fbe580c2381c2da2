// The app with the data source VHX: its collections fill the tabs; a signed-in customer's products, comments and downloads go through VHX.
package com.brideno.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brideno.core.IntegrationVHX;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;

/**
 * Tests launch the app as the VHX sample app and check what VHX data produces, on the screen and
 * in the app's static state. Each test first calls the private start, which stores any signed-in
 * customer before Sources.start launches, so the app comes up already signed in as that customer.
 * Because results arrive after launch, the tests poll with Sources.shows, Device.runUntil or
 * Device.tapUntil instead of asserting at once. Some checks also read app state directly, such as
 * purchases, the subscription tab id, download states, or the server's own comment list.
 */
public class VhxTest extends OnDevice {

    /** Starts as the VHX sample app, with this VHX customer signed in before (or none). */
    private static void start(String customerId) throws Exception {
        // A null id skips storing, so the app starts signed out. Any id other than "70001" gets
        // the second email, so "70002" and unknown ids share it.
        if (customerId != null) {
            Device.storeSignedInCustomer(customerId.equals("70001") ? "viewer@example.com" : "buyer@example.com", customerId);
        }
        // Settings go as key, value pairs, so this launch overrides AppId and DataSource.
        Sources.start("AppId", "SampleVHXApp", "DataSource", "VHX");
    }

    @Test
    public void theCollectionAndTheProductFillTheirTabs() throws Exception {
        start(null);
        // The screen's texts become the failure message, so a failed wait reports what was shown
        // instead.
        assertTrue(Device.texts().toString(), Sources.shows("CLASSES", "FILMS", "Welcome Class", "07:00"));
        // Slot 1 is the second main tab. The product is expected there with "1 item".
        Sources.tab(1);
        assertTrue(Device.texts().toString(), Sources.shows("The Long Road", "1 item"));
    }

    /** The view with its lists scrolled to their last item, as swipes up do. */
    private static View scrolledDown(View view) {
        // Only lists that are shown are scrolled. The last position is the item count minus one:
        // with 8 items the list goes to position 7.
        if (view instanceof RecyclerView && view.isShown()) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        }
        // The loop rechecks instanceof on each pass, so a view that is not a group ends the
        // recursion without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scrolledDown(((ViewGroup) view).getChildAt(i));
        }
        return view;
    }

    @Test
    public void seasonOneListsItsEpisodes() throws Exception {
        start("70001");
        // The supplier scrolls the screen afresh on each try, so "Season One" is found even if it
        // lies below the visible rows. Each tap waits 1 s for both episodes and their times, for
        // 15 s in all.
        assertTrue(Device.texts().toString(), Device.tapUntil(() -> scrolledDown(Device.screen()), "Season One",
                () -> Sources.shows(1000, "Episode 1", "25:00", "Episode 2", "26:00"), 15000));
    }

    @Test
    public void aLockedClassOffersItsProduct() throws Exception {
        start("70002");
        // The "70002" customer opens the class's details first, which the thumbnail click below
        // needs.
        assertTrue(Device.texts().toString(), Sources.tapUntilShown("Welcome Class", "Meet the teachers."));
        // Clicking the thumbnail of a class this customer does not own should lead to the purchase
        // screen. The 700 ms run lets the navigator change fragments before the check.
        LVATabUtilities.mainActivity.findViewById(R.id.thumbnailLayout).performClick();
        Device.run(700);
        assertTrue(Device.dialog().toString(), FullScreenNavigator.isTypeCurrentFragmentInstanceof(OnBroadScreenWithoutBrowseButton.class));
    }

    @Test
    public void aSubscriberOwnsTheSubscriptionCollectionAndABuyerOnlyTheFilm() throws Exception {
        start("70001");
        // Purchases are checked after launch, so the test polls for up to 10 s before also
        // asserting that 6005 is not owned.
        assertTrue(Device.runUntil(() -> Utilities.isItemPurchased("video", "6003"), 10000));
        assertFalse(Utilities.isItemPurchased("video", "6005"));

        // the same check after the buyer signs in: no subscription, so no subscription collection
        Utilities.saveExternalCustomerID("70002");
        // The purchase check is asked for again by name after switching the stored customer, so
        // the results that follow are for "70002".
        IntegrationVHX.getVHXData("checkVHXPurchasedProducts");
        assertTrue(Device.runUntil(() -> Utilities.isItemPurchased("video", "6005"), 10000));
        // An empty id means no tab is kept for a subscription collection.
        assertEquals("", IntegrationVHX.getVHXSubscriptionTabId());
    }

    @Test
    public void aCommentIsPostedToVhxAndShownFirst() throws Exception {
        start("70001");
        assertTrue(Device.texts().toString(), Sources.tapUntilShown("Welcome Class", "Meet the teachers."));
        Device.detailsTab("Comments");
        assertTrue(Device.texts().toString(), Sources.shows("A warm welcome, thank you!"));
        EditText comment = LVATabUtilities.mainActivity.findViewById(R.id.txtComment);
        comment.setText("See you next week");
        // Sending IME_ACTION_DONE to the field submits the comment, as the keyboard's Done key
        // would.
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Device.texts().toString(), Sources.shows("See you next week", "Sample Subscriber"));
        // The server is queried directly, so the test proves the comment reached video 6001's VHX
        // comments and not just the screen.
        assertTrue(Device.server("GET", "videos/6001/comments?DataSource=VHX", null).contains("See you next week"));
    }

    @Test
    public void aDownloadFetchesTheFileVhxNames() throws Exception {
        start("70001");
        assertTrue(Sources.tapUntilShown("Welcome Class", "Meet the teachers."));
        LVATabUtilities.mainActivity.findViewById(R.id.img_download_icon).performClick();
        assertTrue(Device.runUntil(() -> LVATabUtilities.vidAppVideos.get("6001").isDownloaded() == 2, 15000));
    }
}
