/*
 * Exercises the purchase flow from the main screen through Device, with PaidStore bound wherever a
 * test needs a paying store. purchaseGate opens the Strength Training collection and then the
 * locked video's picture to reach the purchase gate. buyStrengthTraining moves on to the sign-up
 * fields, and storeAnswers hands the store's answer to MainActivity as if the purchase screen had
 * returned. The tests then check the server's customer record, the lock on the video's tile
 * through locked, restoring at launch, the terms screen and the guest welcome page.
 */
package com.brideno.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.host.Device;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The purchase screens, buying through the store, restoring purchases, terms and the welcome screen. */
public class PurchaseTest extends AppSession {
    /**
     * This video is locked by default, and locked reports it while its tile shows a lock.
     */
    private static final String LOCKED_VIDEO = "Week 2: Building Up"; // in Strength Training

    /** From the main screen: the collection, the locked video's tile, then its picture, which opens the purchase gate. */
    private static Activity purchaseGate() throws Exception {
        Activity main = Device.mainScreen();
        Device.run(2100); // the tiles take no tap in their first 2 s
        Device.tap(top(main), "Strength Training");
        Device.advanceClock(2000);
        // The same wait as at launch repeats for the collection's tiles before the locked video is
        // tapped.
        Device.run(2100);
        Device.tap(top(main), LOCKED_VIDEO);
        Device.advanceClock(2000);
        // The detail page's picture is clicked directly, and for the locked video this opens the
        // purchase gate.
        top(main).findViewById(R.id.thumbnailLayout).performClick();
        Device.advanceClock(2000);
        return main;
    }

    /** The gate's "Buy to own", then the Strength Training option: the sign-up page when signed out. */
    private static List<EditText> buyStrengthTraining(Activity main) {
        Device.tap(top(main), "Buy to own");
        Device.advanceClock(2000);
        Device.tap(top(main), "Strength Training");
        Device.advanceClock(2000);
        // Returns the shown text fields of the page then on top, in screen order.
        return fields(top(main));
    }

    /** What the store's purchase screen hands back, delivered to the activity that asked for it. */
    private static void storeAnswers(Activity main, PaidStore store) {
        ((MainActivity) main).onActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, store.answer);
    }

    private static JSONObject customerOnServer(String id) throws Exception {
        // Reads the record for the given customer id from the server and parses it as JSON.
        return new JSONObject(Device.server("GET", "customers/" + id, null));
    }

    @Test
    public void aLockedVideoOffersItsProductsWithTheTrial() throws Exception {
        Activity main = purchaseGate();
        assertEquals(Arrays.asList("Start watching with Sample Video App", "Almost there! Start your free trial or buy to own to watch.",
                "Start free trial", "Buy to own", "Log in"), Device.texts(top(main)));

        Device.tap(top(main), "Buy to own");
        Device.advanceClock(2000);
        List<String> offers = Device.texts(top(main));
        // Only the run of texts from the monthly offer to the subscription label is compared, so
        // the texts around the offers do not matter.
        assertEquals(Arrays.asList("Monthly (1 Week Free Trial)", "$9.99", "All Access", "Strength Training", "$19.99", "Sample Video App Subscription"),
                offers.subList(offers.indexOf("Monthly (1 Week Free Trial)"), offers.indexOf("Sample Video App Subscription") + 1));
    }

    @Test
    public void buyingSignsUpOnTheServerAndUnlocks() throws Exception {
        PaidStore store = PaidStore.bind(true);
        Activity main = purchaseGate();
        List<EditText> signUp = buyStrengthTraining(main);
        // Signed out, with the default data source, sign-up asks for name, email and password in
        // that order.
        assertEquals(3, signUp.size());
        signUp.get(0).setText("Pat Buyer");
        signUp.get(1).setText("pat@example.com");
        signUp.get(2).setText("secret");
        Device.tap(top(main), "Create account");
        // The six-character "secret" is refused with a dialog before any purchase starts.
        assertEquals(Arrays.asList("Your password must have at least 8 characters.", "OK"), Device.dialog());
        Device.answer("OK");

        signUp.get(2).setText("secret-pass");
        Device.tap(top(main), "Create account");
        // The store's purchase screen is answered by hand, and the wait then lasts until a
        // customer id is stored.
        storeAnswers(main, store);
        assertTrue(Device.runUntil(() -> !Utilities.getExternalCustomerID().isEmpty(), 10000));
        JSONObject customer = customerOnServer(Utilities.getExternalCustomerID());
        assertEquals("pat@example.com", customer.getString("Email"));
        // The first product on the customer's record is the one just bought.
        assertEquals("samplevideoapp.strength", customer.getJSONArray("Products").getJSONObject(0).getString("ProductId"));
        // The unlock may come after the server call, so the test waits up to 10 s for the lock to
        // go.
        assertTrue(Device.runUntil(() -> !locked(main.getWindow().getDecorView()).contains(LOCKED_VIDEO), 10000));
    }

    @Test
    public void aSignedInCustomersPurchaseIsAddedToTheirAccount() throws Exception {
        PaidStore store = PaidStore.bind(true);
        // A customer with id 1001 is signed in before launch.
        Device.storeSignedInCustomer("student@example.com", "1001");
        Activity main = Device.mainScreen();
        main.findViewById(R.id.search_button).performClick();
        EditText search = main.findViewById(R.id.search);
        search.setText("warm");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // All Access only: the result offers it.
        assertTrue(Device.tapUntil(() -> top(main), "Warm-Up Basics", () -> Device.texts(top(main)).contains("Monthly (1 Week Free Trial)"), 10000));
        Device.tap(top(main), "Monthly (1 Week Free Trial)");
        storeAnswers(main, store);
        // The new product is added to customer 1001's record, and the signed-in id stays 1001.
        assertTrue(Device.runUntil(() -> customerOnServer("1001").getJSONArray("Products").toString().contains("samplevideoapp.allaccess"), 10000));
        assertEquals("1001", Utilities.getExternalCustomerID());
    }

    @Test
    public void theUnpaidStoreSellsNothing() throws Exception {
        Activity main = purchaseGate();
        List<EditText> signUp = buyStrengthTraining(main);
        signUp.get(0).setText("Pat Buyer");
        signUp.get(1).setText("pat@example.com");
        signUp.get(2).setText("secret-pass");
        Device.tap(top(main), "Create account");
        Device.run(1000);
        // With no store bound, no purchase screen is ever requested, and nothing about the
        // customer is stored.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertEquals("", Utilities.getExternalCustomerID());
        assertEquals("", Utilities.getCustomerEmail());
        assertTrue(locked(main.getWindow().getDecorView()).contains(LOCKED_VIDEO));
    }

    @Test
    public void theSignUpAsksOnlyForWhatTheDataSourceNeeds() throws Exception {
        LVATabUtilities.appProperties.put("DataSource", "Kajabi");
        List<EditText> signUp = buyStrengthTraining(purchaseGate());
        // This data source's sign-up asks for the email alone.
        assertEquals(1, signUp.size());
        assertEquals("Email", signUp.get(0).getHint().toString());
    }

    @Test
    public void aPurchaseTheStoreHoldsIsRestoredAtLaunch() throws Exception {
        PaidStore.bind(true, "samplevideoapp.strength");
        Activity main = Device.mainScreen();
        assertTrue(Device.runUntil(() -> !locked(main.getWindow().getDecorView()).contains(LOCKED_VIDEO), 10000));
    }

    @Test
    public void noStoredFlagOrUnsignedPurchaseUnlocks() throws Exception {
        // The store's purchase is signed with a key the app was not given, and the preferences
        // claim the product as bought.
        PaidStore.bind(false, "samplevideoapp.strength");
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("StoredPurchasedValuesamplevideoapp.strength", true).putBoolean("AlreadyMadeAPurchase", true)
                .putString("PurchasesAlreadyMade", "samplevideoapp.strength").commit();
        Activity main = Device.mainScreen();
        // The price arriving shows that the store has answered, and the extra 500 ms lets any
        // unlock happen before the lock is checked.
        assertTrue(Device.runUntil(() -> "$19.99".equals(LVATabUtilities.getProduct("samplevideoapp.strength").getPrice()), 10000));
        Device.run(500);
        assertTrue(locked(main.getWindow().getDecorView()).contains(LOCKED_VIDEO));
    }

    /** The drawer's button, which offers the free trial while signed out. */
    private static void startFreeTrial(Activity main) {
        ((MainActivity) main).openDrawerLayout();
        // While signed out, the drawer's sign_out button reads Start free trial.
        assertEquals("Start free trial", ((TextView) main.findViewById(R.id.sign_out)).getText().toString());
        main.findViewById(R.id.sign_out).performClick();
    }

    @Test
    public void theTermsScreenOpensOverThePurchaseScreen() throws Exception {
        // The value "1" switches the terms screen on.
        LVATabUtilities.appProperties.put("UseTermsScreen", "1");
        Activity main = Device.mainScreen();
        startFreeTrial(main);
        Device.advanceClock(2000);
        assertEquals(Arrays.asList("Terms of Service", "Decline", "Accept"), Device.texts(top(main)));
        Device.tap(top(main), "Decline");
        Device.advanceClock(2000);
        // Declining closes the full-screen page, so no page is left on top.
        assertNull(FullScreenNavigator.getCurrentFragment());

        startFreeTrial(main);
        Device.advanceClock(2000);
        Device.tap(top(main), "Accept");
        Device.advanceClock(2000);
        // Accepting moves on to the purchase options.
        assertTrue(Device.texts(top(main)).contains("Select the option that suits you best."));
    }

    @Test
    public void aPivotshareGuestIsWelcomedAtLaunchUntilSignedIn() throws Exception {
        Device.setAppProperties("AppId", "SamplePivotshareApp", "DataSource", "Pivotshare");
        Activity main = Device.mainScreen();
        // For this data source, a guest is shown the welcome page as a full-screen page at launch.
        assertTrue(Device.runUntil(() -> FullScreenNavigator.getCurrentFragment() != null, 5000));
        Device.advanceClock(2000);
        assertEquals(Arrays.asList("Start watching with Sample Video App", "Browse and explore, then sign up to watch.",
                "Start free trial", "Log in", "Browse"), Device.texts(top(main)));

        Device.tap(top(main), "Log in");
        Device.advanceClock(2000);
        List<EditText> fields = fields(top(main));
        // The login page's first two fields are email and password.
        fields.get(0).setText("viewer@example.com");
        fields.get(1).setText("pivot-pass");
        Device.tap(top(main), "Continue");
        SignInTest.waitForDialog("Login successful");
        Device.advanceClock(2000);
        // After a successful sign-in, the welcome page is gone and Browse no longer shows.
        assertNull(FullScreenNavigator.getCurrentFragment());
        assertFalse(Device.texts(main).contains("Browse"));
    }
}
