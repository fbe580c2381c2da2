/*
 * Checks the purchase rules through Utilities and LVATabUtilities, using the server's answers for
 * two sample customers, 1001 and 1002. Purchases arrive from the server after the main screen
 * starts, so unlocks are polled with Device.runUntil. Relocking is checked after sign-out and
 * after switching customer. The last test calls SavedSuccessPurchaseUseCase directly, without any
 * screen.
 */
package com.brideno.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.usecase.SavedSuccessPurchaseUseCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the screens rest on: what a customer's products unlock, and saved store orders. */
public class HubRulesTest extends OnDevice {

    @Test
    public void serverPurchasesUnlockThroughTabsAndCollectionsAndEndedOnesRelock() throws Exception {
        Device.storeSignedInCustomer("student@example.com", "1001");
        Device.mainScreen();
        // runUntil polls the condition for up to 5000 and returns whether it held, so a slow or
        // missing answer fails the assert instead of hanging.
        assertTrue(Device.runUntil(() -> Utilities.isIAPPurchased("samplevideoapp.strength"), 5000));
        // Strength Training unlocks its collection's videos, not those only All Access holds.
        assertTrue(Utilities.isItemPurchased("video", "105"));
        assertFalse(Utilities.isItemPurchased("video", "103"));
        // This customer holds All Access and a Strength Training plan that has ended.
        Utilities.saveExternalCustomerID("1002");
        // After the stored customer changes, the statuses are fetched again so the server's answer
        // for 1002 replaces what 1001 unlocked.
        LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
        assertTrue(Device.runUntil(() -> Utilities.isIAPPurchased("samplevideoapp.allaccess"), 5000));
        // The ended plan must relock: what 1001 held does not survive the refresh.
        assertFalse(Utilities.isIAPPurchased("samplevideoapp.strength"));
        assertTrue(Utilities.isItemPurchased("video", "103"));
    }

    @Test
    public void signingOutRelocksWhatTheServerUnlocked() throws Exception {
        Device.storeSignedInCustomer("student@example.com", "1001");
        Activity shown = Device.mainScreen();
        assertTrue(Device.runUntil(() -> Utilities.isItemPurchased("video", "105"), 5000));
        // Sign-out goes through its button as a user would; the 300 wait lets it finish before the
        // lock is checked.
        shown.findViewById(R.id.sign_out).performClick();
        Device.run(300);
        assertFalse(Utilities.isItemPurchased("video", "105"));
    }

    @Test
    public void itemThatNoProductOnSaleHoldsCannotBeBought() throws Exception {
        Device.mainScreen();
        // Product ids are matched without regard to case, so both spellings give the very same
        // object.
        assertSame(LVATabUtilities.getProduct("samplevideoapp.strength"), LVATabUtilities.getProduct("SampleVideoApp.Strength"));
        // An id that no product on sale holds gives null.
        assertNull(LVATabUtilities.getProduct("samplevideoapp.yearly"));
        // Products hold collections and the tabs of collections, never a main tab.
        Utilities.purchaseVideo(new ItemToPurchase("tab", "1"));
        assertEquals(Arrays.asList("Sorry", "This content is not available to be purchased.", "OK"),
                Device.dialog());
    }

    @Test
    public void storeOrderSeenSignedOutIsStillToBeSavedOnceACustomerSignsIn() {
        final List<Boolean> toSave = new ArrayList<>();
        // Each answer is appended in call order, so the list records the three calls one by one.
        SavedSuccessPurchaseUseCase.EmptyResponse answer = toSave::add;
        // Signed out, the order is reported as still to be saved.
        SavedSuccessPurchaseUseCase.isSaveSuccessPurchase("GPA.1234", answer);
        Device.storeSignedInCustomer("student@example.com", "1001");
        // Signed in, the same order is still to be saved; this call leaves it counted as saved, so
        // the next call answers false.
        SavedSuccessPurchaseUseCase.isSaveSuccessPurchase("GPA.1234", answer);
        SavedSuccessPurchaseUseCase.isSaveSuccessPurchase("GPA.1234", answer);
        assertEquals(Arrays.asList(true, true, false), toSave);
    }
}
