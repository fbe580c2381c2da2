// The app with the data source Pivotshare: its channel fills the tabs, its media the details and the player.
package com.brideno.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;

import org.junit.Test;

import java.util.Arrays;

public class PivotshareTest extends OnDevice {

    private static void start() throws Exception {
        // Starts the app with the given property pairs; each test calls this itself because the
        // unreachable-channel test passes one more pair.
        Sources.start("AppId", "SamplePivotshareApp", "DataSource", "Pivotshare");
    }

    @Test
    public void homeShowsTheChannelsFeaturesAndLatestMedia() throws Exception {
        start();
        // The featured collections come between the featured media and the latest media.
        assertTrue(Device.texts().toString(), Sources.shows("HOME", "CATEGORIES", "INSTRUCTORS", "New: Core Strength", "Featured Collections", "Latest Videos"));
        // The order of the texts on screen is checked, not just their presence.
        assertTrue(Device.texts().indexOf("Featured Collections") < Device.texts().indexOf("Latest Videos"));
        // The latest media sit lower in the list, so the scrolled screen is polled for up to 5 s
        // for a title together with its 30:00 duration.
        assertTrue(Device.texts().toString(), Device.runUntil(() -> Device.texts(Sources.scrolled(Device.screen())).containsAll(Arrays.asList("Full Body Power", "30:00")), 5000));

        // Without featured media the home shows no carousel.
        IntegrationPivotshare.featureMedia.clear();
        // Rebuilds the first tab from the now empty featured media, then runs half a second for it
        // to load.
        LVATabUtilities.detachAndAttachFragment(0);
        Device.run(500);
        assertTrue(Device.texts().toString(), Sources.shows("Featured Collections"));
        assertFalse(Device.texts().contains("New: Core Strength"));
        // Leaving the app stops the carousel's page timer.
        assertTrue(pageTimers() > 0);
        Device.closeActivities();
        // Closing the activities must end every thread named Timer-; this is polled for up to 2 s.
        assertTrue(Device.runUntil(() -> pageTimers() == 0, 2000));
    }

    private static long pageTimers() {
        // Counts live threads whose names start with Timer-, the prefix java.util.Timer gives its
        // threads; any such thread in the process counts.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void categoriesShowEachCategoryWithItsMedia() throws Exception {
        start();
        // Tab index 1 is CATEGORIES.
        Sources.tab(1);
        assertTrue(Device.texts().toString(), Sources.shows("Morning Flow", "Wake Up Flow", "Evening Stretch", "Strength", "Core Strength", "Full Body Power"));
    }

    @Test
    public void anInstructorOpensWithTheirMedia() throws Exception {
        start();
        // Tab index 2 is INSTRUCTORS.
        Sources.tab(2);
        assertTrue(Device.texts().toString(), Sources.shows("Ana Reyes", "Tom Hale"));
        // Tapping the instructor is repeated until both of that instructor's media titles show.
        assertTrue(Device.texts().toString(), Sources.tapUntilShown("Ana Reyes", "Wake Up Flow", "Core Strength"));
    }

    @Test
    public void detailsLoadTheChaptersOfTheMedia() throws Exception {
        start();
        // Keeps tapping the title on the scrolled screen for up to 15 s, giving the details a
        // second each time to show the chapters Legs and Arms.
        assertTrue(Device.texts().toString(), Device.tapUntil(() -> Sources.scrolled(Device.screen()), "Full Body Power",
                () -> Sources.shows(1000, "Legs", "Arms"), 15000));
    }

    @Test
    public void onlyASignedInSubscriberGetsTheMediaFiles() throws Exception {
        start();
        // Played before anyone signs in, the media cannot load and the player shows an error
        // dialog.
        Utilities.playVideo(LVATabUtilities.vidAppVideos.get("7102"), "0");
        Activity player = Device.follow(LVATabUtilities.mainActivity);
        assertTrue(Device.dialog().toString(), Device.runUntil(() -> Device.dialog().contains("We could not load your video."), 10000));
        // The failed player is closed before signing in.
        player.finish();

        // A one-element array lets the listener, which is called later, hand its outcome to the
        // test.
        final String[] status = {null};
        // The first argument is empty; the email and password decide the sign-in.
        IntegrationPivotshare.getCustomer("", "viewer@example.com", "pivot-pass", listener(status));
        assertTrue(Device.runUntil(() -> status[0] != null, 10000));
        // Success reports the subscription as active, after which video 7102 counts as purchased
        // and plays with a duration of 0:10.
        assertEquals("success active", status[0]);
        assertTrue(Utilities.isItemPurchased("video", "7102"));
        Utilities.playVideo(LVATabUtilities.vidAppVideos.get("7102"), "0");
        final Activity signedIn = Device.follow(LVATabUtilities.mainActivity);
        assertTrue(Device.runUntil(() -> "0:10".equals(((TextView) signedIn.findViewById(R.id.exo_duration)).getText().toString()), 10000));
    }

    @Test
    public void aWrongPasswordSignsNobodyIn() throws Exception {
        start();
        final String[] status = {null};
        IntegrationPivotshare.getCustomer("", "viewer@example.com", "guess", listener(status));
        assertTrue(Device.runUntil(() -> status[0] != null, 10000));
        // The status itself serves as the failure message, so a failed assertion shows what came
        // back.
        assertTrue(status[0], status[0].startsWith("fail"));
        // A failed sign-in stores no customer id and unlocks no video.
        assertEquals("", Utilities.getExternalCustomerID());
        assertFalse(Utilities.isItemPurchased("video", "7102"));
    }

    private static IntegrationPivotshare.ListenerResponse listener(final String[] status) {
        // Prefixes the response with success or fail, so one string records both the path taken
        // and the content.
        return new IntegrationPivotshare.ListenerResponse() {
            @Override
            public void success(String response) {
                status[0] = "success " + response;
            }

            @Override
            public void fail(String response) {
                status[0] = "fail " + response;
            }
        };
    }

    @Test
    public void theAppShowsWhenTheChannelCannotBeReached() throws Exception {
        // each of the four first requests fails, and each counts
        Sources.start("AppId", "SamplePivotshareApp", "DataSource", "Pivotshare",
                "PivotshareApiBaseURL", IntegrationVidApp.apiBaseURL.replace("/api/", "/unreachable/"));
        // With /api/ in the base URL swapped for /unreachable/, the failed requests still leave
        // the loading spinner hidden and the three tab labels shown.
        assertEquals(View.GONE, LVATabUtilities.mainActivity.findViewById(R.id.mainLoadingSpinner).getVisibility());
        assertTrue(Device.texts().containsAll(Arrays.asList("HOME", "CATEGORIES", "INSTRUCTORS")));
    }
}
