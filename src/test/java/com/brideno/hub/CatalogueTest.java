/*
 * Drives the app through Device against the catalogue the server answers with, and checks what the
 * screens show rather than inner state. Search goes through the search button and the editor's
 * search action. Rows are read by climbing from a title's view up to its list row. A customer set
 * with storeSignedInCustomer decides which rows carry preview and drip badges. Each test starts
 * the app itself, and the Device.run waits let posted work finish before views are read.
 */
package com.brideno.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The catalogue as the server gives it: search, preview and drip badges, and starts offline or refused. */
public class CatalogueTest extends OnDevice {

    @Test
    public void searchFindsCollectionsAndVideosOnly() throws Exception {
        Activity shown = Device.mainScreen();
        search(shown, "yoga");
        // Results are read from the top fragment of the tab stack, which is where the search
        // screen appears, not from the whole window.
        List<String> results = Device.texts(TabLayoutNavigator.getTheTopFragment().getView());
        assertTrue(results.toString(), results.containsAll(Arrays.asList("Yoga and Recovery", "Morning Stretch", "Evening Wind-Down")));
        // Recovery Meal Plan is neither a collection nor a video, so it must stay out of the
        // results.
        assertFalse(results.toString(), results.contains("Recovery Meal Plan"));
        // A main tab's name: tabs that are not collections are not searched.
        search(shown, "library");
        // Device.dialog gives the shown dialog's title, then its message, then its button text.
        assertEquals(Arrays.asList("No search results", "Please try a different search term.", "OK"),
                Device.dialog());
    }

    @Test
    public void customerSeesPreviewAndDripBadges() throws Exception {
        // The customer must be stored before the main screen starts, so that its purchases and
        // join date are in place when the list is built.
        Device.storeSignedInCustomer("student@example.com", "1001");
        Device.mainScreen();
        // A running time in the API's ISO form shows as the seconds form does.
        LVATabUtilities.vidAppVideos.get("105").setDurationSeconds("PT25M");
        Device.tap(TabLayoutNavigator.getTheTopFragment().getView(), "Strength Training");
        Device.run(1000);
        View list = TabLayoutNavigator.getTheTopFragment().getView();
        // The Preview badge comes first in the row's texts, before the title and the running time.
        assertEquals(Arrays.asList("Preview", "Week 1: Foundations", "21:00"), Device.texts(row(list, "Week 1: Foundations")));
        Device.tap(row(list, "Week 1: Foundations"), "Preview");
        // Preview opens a new activity rather than a fragment, so the intent is taken from the
        // application's shadow; its extra must carry 112, the id of the Week 1 video.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("112", preview.getStringExtra(LVAConstants.EXTRA_VIDEO_ID));
        // Week 2 shows only its title and time, with no Preview badge.
        assertEquals(Arrays.asList("Week 2: Building Up", "25:00"), Device.texts(row(list, "Week 2: Building Up")));
        // The customer joined today; this video is released three days after.
        assertEquals(Arrays.asList("Week 3: Power", "27:00", "Coming soon"), Device.allTexts(row(list, "Week 3: Power")));
    }

    @Test
    public void offlineStartShowsTheLastCatalogue() throws Exception {
        Device.mainScreen();
        Device.shutDown();
        Activity shown = Device.mainScreen();
        assertTrue(Device.texts(shown.getWindow().getDecorView()).containsAll(Arrays.asList("HOME", "COURSES", "Getting Started")));
    }

    @Test
    public void refusedApiKeyLeavesTheAppLoading() throws Exception {
        // The wrong key is set before launch so that the very first server call of this start
        // carries it.
        IntegrationVidApp.apiKey = "not-the-app-key";
        Device.follow(Device.launch());
        Device.run(3000);
        // After a refused key, the spinner stays visible and no tab appears; there is no fallback
        // to a catalogue as in the offline start.
        assertEquals(View.VISIBLE, LVATabUtilities.mainActivity.findViewById(R.id.mainLoadingSpinner).getVisibility());
        assertFalse(Device.texts(LVATabUtilities.mainActivity.getWindow().getDecorView()).contains("HOME"));
    }

    /**
     * Follows the user's own path: open the search box, type the term, fire the keyboard's search
     * action, then wait a second for results.
     */
    private static void search(Activity shown, String text) throws Exception {
        shown.findViewById(R.id.search_button).performClick();
        EditText box = shown.findViewById(R.id.search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.run(1000);
    }

    // The list row that shows the title.
    private static View row(View list, String title) {
        // Climbs parent by parent from the title's view to the layout with id mainRelativeLayout;
        // a title outside any such row ends in an exception once the climb passes the root.
        View view = Device.find(list, title);
        while (view.getId() != R.id.mainRelativeLayout) {
            view = (View) view.getParent();
        }
        return view;
    }
}
