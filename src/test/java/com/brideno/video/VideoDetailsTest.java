// The details screen of a video, opened from a collection tile: what it shows, where its rows lead,
// and what a viewer does there besides playing (watchlist, favourites, schedule, mark as complete,
// comments).
package com.brideno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.react.CalendarScheduleFragment;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * OnDevice sets the app's static fields back and boots the host before each test, so every test
 * here starts the main screen itself and begins signed out.
 */
public class VideoDetailsTest extends OnDevice {

    @Test
    public void collectionTileOpensItsDetails() throws Exception {
        Screen.mainScreen();
        // openDetails throws an AssertionError when the collection or the details screen does not
        // show within its wait, so details is never null here.
        View details = Screen.openDetails("Getting Started", "Welcome to the Course");
        List<String> texts = Device.texts(details);
        // containsAll checks only that each text is present, not its order; the list's toString is
        // the failure message, so a failing run prints every text the screen held.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Welcome to the Course", "Running time: 4 mins", "03:05",
                "Meet your coach and see what the course covers.", "Hello", "What you need", "How to use the app")));
        // Screen.tabs reads each tab's tag rather than its drawn label, and gives an empty list
        // when the tab layout is not visible, so this checks both the names and their order.
        assertEquals(Arrays.asList("Chapters", "Resources", "Up next"), Screen.tabs());
    }

    @Test
    public void htmlDetailsOpenOnTheirFirstTab() throws Exception {
        Screen.mainScreen();
        // The property is set after the main screen has started but before any details screen
        // opens; the asserts below check that both details screens follow it.
        Device.setAppProperties("ItemDetailsView", "HTMLText");
        // With chapters, the chapter list shows and the About text waits for its tab.
        View details = Screen.openDetails("Getting Started", "Welcome to the Course");
        assertEquals("Chapters", Screen.tabs().get(0));
        // web_about_tab GONE with recyclerView VISIBLE is how the test tells that the chapter
        // list, not the About text, is the content on show.
        assertEquals(View.GONE, details.findViewById(R.id.web_about_tab).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.recyclerView).getVisibility());
        // Switching to About and back to Chapters checks that the two views swap both ways, not
        // only on the first switch.
        Device.detailsTab("About");
        assertEquals(View.VISIBLE, details.findViewById(R.id.web_about_tab).getVisibility());
        Device.detailsTab("Chapters");
        assertEquals(View.GONE, details.findViewById(R.id.web_about_tab).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.recyclerView).getVisibility());
        // Back leaves the details for the collection screen, so the next openDetails passes null
        // and looks for the tile on the screen already shown.
        Screen.back();
        details = Screen.openDetails(null, "Setting Up Your Space");
        // This video opens on About, with its HTML text visible at once and no Chapters tab ahead
        // of it.
        assertEquals("About", Screen.tabs().get(0));
        assertEquals(View.VISIBLE, details.findViewById(R.id.web_about_tab).getVisibility());
    }

    @Test
    public void chapterPlaysFromItsEntryTime() throws Exception {
        Screen.mainScreen();
        View details = Screen.openDetails("Getting Started", "Welcome to the Course");
        // Screen.started peeks at the next started intent without taking it, so the player's
        // intent can be read though the activity never opens.
        Device.tap(details, "What you need");
        Intent play = Screen.started();
        assertEquals(LVAWatchVideoUsingExoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("101", play.getStringExtra("com.brideno.EXTRA_VIDEO_ID"));
        // Both extras are strings: the chapter's entry time goes over as "60", not as a number.
        assertEquals("60", play.getStringExtra("com.brideno.EXTRA_VIDEO_IN_TIME"));
    }

    @Test
    public void upNextOpensTheNextVideoInPlace() throws Exception {
        Screen.mainScreen();
        Screen.openDetails("Getting Started", "Welcome to the Course");
        Device.detailsTab("Up next");
        Device.tap(Device.details().getView(), "Setting Up Your Space");
        // The details reload in place, so the wait is on a text of the new video rather than on a
        // new screen.
        assertTrue(Device.runUntil(() -> Device.find(Device.details().getView(), "Equipment Checklist") != null, 5000));
        assertEquals(Arrays.asList("Resources", "Up next"), Screen.tabs());
        Device.detailsTab("Up next");
        List<String> texts = Device.texts(Device.details().getView());
        // The Up next list now follows the new video: it holds "Warm-Up Basics" and no longer the
        // first video.
        assertTrue(texts.toString(), texts.contains("Warm-Up Basics") && !texts.contains("Welcome to the Course"));
    }

    @Test
    public void lockedVideoOpensThePurchaseScreenInsteadOfPlaying() throws Exception {
        Screen.mainScreen();
        View details = Screen.openDetails("Getting Started", "Warm-Up Basics");
        details.findViewById(R.id.thumbnailLayout).performClick();
        // The wait lets the full-screen navigator put the purchase screen on top before it is
        // checked.
        Device.run(700);
        assertTrue(FullScreenNavigator.isTypeCurrentFragmentInstanceof(OnBroadScreenWithoutBrowseButton.class));
        // A null intent means no activity was asked to start, so the player was not launched.
        assertNull(Screen.started());
    }

    @Test
    public void zipResourcesAreNotListed() throws Exception {
        Screen.mainScreen();
        Screen.openDetails("Strength Training", "Week 2: Building Up");
        assertFalse(Screen.tabs().toString(), Screen.tabs().contains("Resources"));
    }

    /** The main screen, signed in as the student, and the details of "Welcome to the Course". */
    static View studentDetails() throws Exception {
        Screen.mainScreen();
        // signIn throws unless the app reports a signed-in user within 5 s, so tests using this
        // helper start signed in.
        Screen.signIn("student@example.com", "letmein");
        return Screen.openDetails("Getting Started", "Welcome to the Course");
    }

    static String server(String path) throws Exception {
        // A GET with no body; the asserts search the returned text for JSON fragments, so they
        // depend on the spacing in "\"VideoId\": 101".
        return Device.server("GET", path, null);
    }

    @Test
    public void watchlistAndFavouriteIconsToggleTheServersLists() throws Exception {
        View details = studentDetails();
        details.findViewById(R.id.ivWatchList).performClick();
        // The app's request reaches the server in its own time, so each change is polled for up to
        // 5 s rather than checked once.
        assertTrue(Device.runUntil(() -> server("customers/1001/watchlist").contains("\"VideoId\": 101"), 5000));
        details.findViewById(R.id.ivWatchList).performClick();
        assertTrue(Device.runUntil(() -> !server("customers/1001/watchlist").contains("\"VideoId\": 101"), 5000));
        // Video 102 is still listed after the second tap, so that tap took out one entry and did
        // not clear the list.
        assertTrue(server("customers/1001/watchlist").contains("\"VideoId\": 102"));
        // The video is a favourite on the server already, so the first tap removes it.
        details.findViewById(R.id.ivFavourites).performClick();
        assertTrue(Device.runUntil(() -> !server("customers/1001/favourites").contains("\"VideoId\": 101"), 5000));
    }

    @Test
    public void markAsCompleteRecordsAWatchedEvent() throws Exception {
        View details = studentDetails();
        details.findViewById(R.id.ivMarkAsComplete).performClick();
        // The wait is on the item id; the extra 300 ms lets the toast and the icon update run
        // before they are checked.
        assertTrue(Device.runUntil(() -> server("customers/1001/event").contains("\"ItemId\": 101"), 5000));
        Device.run(300);
        assertTrue(server("customers/1001/event").contains("\"EventType\": \"watched\""));
        assertEquals("Video marked as complete", ShadowToast.getTextOfLatestToast());
        // Once marked, the icon stops taking taps, so a second tap cannot record a second event.
        assertFalse(details.findViewById(R.id.ivMarkAsComplete).isClickable());
    }

    @Test
    public void thisMonthsWatchedEventsShowAsComplete() throws Exception {
        // The event is stamped with the current time, so it falls within this month.
        String today = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        // The event is put on the server before the main screen starts, so the app can only learn
        // of it from the server.
        Device.server("PUT", "customers/1001/event", "{\"ItemId\":\"104\",\"ItemType\":\"video\",\"EventType\":\"watched\",\"EventDate\":\"" + today + "\",\"DataSource\":\"VidApp\"}");
        Screen.mainScreen();
        Screen.signIn("student@example.com", "letmein");
        View details = Screen.openDetails("Strength Training", "Week 1: Foundations");
        // The complete state shows as the icon tinted with the highlight colour in SRC_ATOP mode.
        assertEquals(new PorterDuffColorFilter(GetPropertiesApp.getHighlightHEX(), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) details.findViewById(R.id.ivMarkAsComplete)).getColorFilter());
    }

    @Test
    public void scheduleIconOpensTheCalendar() throws Exception {
        View details = studentDetails();
        details.findViewById(R.id.ivAddToSchedule).performClick();
        Device.run(700);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof CalendarScheduleFragment);
    }

    @Test
    public void signedOutViewerIsAskedToSignIn() throws Exception {
        Screen.mainScreen();
        View details = Screen.openDetails("Getting Started", "Welcome to the Course");
        // Each of the three icons is tapped while signed out; the dialog must be answered before
        // the next tap, or the next check would read the same dialog again.
        for (int icon : new int[]{R.id.ivWatchList, R.id.ivMarkAsComplete, R.id.ivAddToSchedule}) {
            details.findViewById(icon).performClick();
            Device.run(300);
            // The message holds the icon's id and the dialog text, so a failure names the icon
            // that did not ask.
            assertTrue(icon + " " + Device.dialog(), Device.dialog().contains("You are not signed in."));
            Device.answer("OK");
        Device.run(300);
        }
        // After all three dialogs the details stay on screen and no watchlist entry for video 101
        // reached the server.
        assertTrue(details.isShown());
        assertFalse(server("customers/1001/watchlist").contains("\"VideoId\": 101"));
    }

    @Test
    public void kajabiCommentsAreListedWithTheirResponses() throws Exception {
        Device.setAppProperties("DataSource", "Kajabi");
        Screen.mainScreen();
        Screen.openDetails("Getting Started", "Welcome to the Course");
        // The Comments tab is polled for rather than read at once; the test allows it up to 5 s to
        // appear.
        assertTrue(Device.runUntil(() -> Screen.tabs().contains("Comments"), 5000));
        Device.detailsTab("Comments");
        List<String> texts = Device.texts(Device.details().getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Great start, the chapters help a lot.",
                "Thanks Alex, enjoy the course!", "Is there a printable plan?")));
    }

    @Test
    public void vhxCommentIsPostedAndShownFirst() throws Exception {
        Device.setAppProperties("AppId", "SampleVHXApp", "DataSource", "VHX");
        // This comment goes to the server before the app starts, so it is the older of the two.
        Device.server("POST", "videos/6001/comments", "{\"DataSource\":\"VHX\",\"Name\":\"Pat\",\"Comment\":\"Lovely start.\"}");
        Screen.mainScreen();
        // The external customer id is saved after the main screen starts and before the details
        // screen opens.
        Utilities.saveExternalCustomerID("70001");
        Screen.openDetails(null, "Welcome Class");
        assertTrue(Device.runUntil(() -> Screen.tabs().contains("Comments"), 5000));
        Device.detailsTab("Comments");
        EditText box = Device.details().getView().findViewById(R.id.txtComment);
        box.setText("Thanks for the class!");
        // IME_ACTION_DONE sends the comment as the keyboard's Done key would; no send button is
        // tapped.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Device.runUntil(() -> server("videos/6001/comments?DataSource=VHX").contains("Thanks for the class!"), 5000));
        Device.run(500);
        List<String> texts = Device.texts(Device.details().getView());
        // If "Lovely start." were missing its index would be -1 and the check would fail, so this
        // proves both comments show, the new one above.
        assertTrue(texts.toString(), texts.indexOf("Thanks for the class!") >= 0 && texts.indexOf("Thanks for the class!") < texts.indexOf("Lovely start."));
    }
}
