// The app with the data source Kajabi: members sign in by email through Kajabi's customer search; comments are Kajabi's.
package com.brideno.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brideno.core.IntegrationKajabi;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class KajabiTest extends OnDevice {

    /**
     * Restarts the app before each test with the DataSource property set to this source.
     */
    @Before
    public void start() throws Exception {
        Sources.start("DataSource", "Kajabi");
    }

    @Test
    public void aMemberFoundByEmailIsSignedInWithTheirProducts() throws Exception {
        assertFalse(Utilities.isItemPurchased("video", "105"));
        // Surrounding spaces are trimmed but the letter case is kept, as the stored email shows.
        // Sign-in finishes asynchronously, so the purchase of video 105 is polled for up to 10 s.
        IntegrationKajabi.getCustomer(" Member@example.com ", LVATabUtilities.mainActivity);
        assertTrue(Device.runUntil(() -> Utilities.isItemPurchased("video", "105"), 10000));
        // The id of the member the search found becomes the external customer id.
        assertEquals("1002", Utilities.getExternalCustomerID());
        assertEquals("Member@example.com", Utilities.getCustomerEmail());
    }

    @Test
    public void anEmailOfNoMemberShowsTheNotFoundDialog() throws Exception {
        // Kajabi's search also finds member@example.com for this one; only the same email signs in
        for (String email : new String[]{"nobody@example.com", "ember@example.com"}) {
            // The same dialog appears for an address that matches nobody and for one the search
            // matches only in part.
            IntegrationKajabi.getCustomer(email, LVATabUtilities.mainActivity);
            assertTrue(email, Device.runUntil(() -> Device.dialog().containsAll(Arrays.asList(
                    "Login failed", "Sorry, we can't find a user matching this email address!")), 10000));
            // Answering OK closes the dialog before the next address is tried.
            Device.answer("OK");
        }
        // Neither failure stores a customer id.
        assertEquals("", Utilities.getExternalCustomerID());
    }

    @Test
    public void detailsShowTheKajabiCommentsWithoutAnInput() throws Exception {
        assertTrue(Sources.tapUntilShown("Welcome to the Course", "Meet your coach and see what the course covers."));
        Device.detailsTab("Comments");
        assertTrue(Device.texts().toString(), Sources.shows("Great start, the chapters help a lot.", "Is there a printable plan?"));
        // Comments are read-only here: the comment input stays hidden.
        assertEquals(View.GONE, LVATabUtilities.mainActivity.findViewById(R.id.txtComment).getVisibility());
    }
}
