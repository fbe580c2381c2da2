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

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.host.Device;
import com.brideno.react.CalendarScheduleFragment;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoDetailsTest {

    @Before
    public void boot() throws Exception {
        Screen.newProcess();
        Device.boot();
    }

    @After
    public void shutDown() {
        Device.shutDown();
    }

    @Test
    public void collectionTileOpensItsDetails() throws Exception {
        Screen.mainScreen();
        View details = Screen.openDetails(Screen.openCollection("Getting Started"), "Welcome to the Course");
        List<String> texts = Device.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Welcome to the Course", "Running time: 4 mins", "03:05",
                "Meet your coach and see what the course covers.", "Hello", "What you need", "How to use the app")));
        assertEquals(Arrays.asList("Chapters", "Resources", "Up next"), Screen.tabs());
    }

    @Test
    public void chapterPlaysFromItsEntryTime() throws Exception {
        Screen.mainScreen();
        View details = Screen.openDetails(Screen.openCollection("Getting Started"), "Welcome to the Course");
        Screen.tap(details, "What you need");
        Intent play = Screen.started();
        assertEquals(LVAWatchVideoUsingExoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("101", play.getStringExtra("com.brideno.EXTRA_VIDEO_ID"));
        assertEquals("60", play.getStringExtra("com.brideno.EXTRA_VIDEO_IN_TIME"));
    }

    @Test
    public void upNextOpensTheNextVideoInPlace() throws Exception {
        Screen.mainScreen();
        Screen.openDetails(Screen.openCollection("Getting Started"), "Welcome to the Course");
        Screen.tab("Up next");
        Screen.tap(Screen.details().getView(), "Setting Up Your Space");
        assertTrue(Screen.runUntil(() -> Screen.find(Screen.details().getView(), "Equipment Checklist") != null, 5000));
        assertEquals(Arrays.asList("Resources", "Up next"), Screen.tabs());
        Screen.tab("Up next");
        List<String> texts = Device.texts(Screen.details().getView());
        assertTrue(texts.toString(), texts.contains("Warm-Up Basics") && !texts.contains("Welcome to the Course"));
    }

    @Test
    public void lockedVideoOpensThePurchaseScreenInsteadOfPlaying() throws Exception {
        Screen.mainScreen();
        View details = Screen.openDetails(Screen.openCollection("Getting Started"), "Warm-Up Basics");
        details.findViewById(R.id.thumbnailLayout).performClick();
        Screen.run(700);
        assertTrue(FullScreenNavigator.isTypeCurrentFragmentInstanceof(OnBroadScreenWithoutBrowseButton.class));
        assertNull(Screen.started());
    }

    @Test
    public void zipResourcesAreNotListed() throws Exception {
        Screen.mainScreen();
        Screen.openDetails(Screen.openCollection("Strength Training"), "Week 2: Building Up");
        assertFalse(Screen.tabs().toString(), Screen.tabs().contains("Resources"));
    }

    /** The main screen, signed in as the student, and the details of "Welcome to the Course". */
    static View studentDetails() throws Exception {
        Screen.mainScreen();
        Screen.signIn("student@example.com", "letmein");
        return Screen.openDetails(Screen.openCollection("Getting Started"), "Welcome to the Course");
    }

    static String server(String path) throws Exception {
        return Screen.server("GET", path, null);
    }

    @Test
    public void watchlistAndFavouriteIconsToggleTheServersLists() throws Exception {
        View details = studentDetails();
        details.findViewById(R.id.ivWatchList).performClick();
        assertTrue(Screen.runUntil(() -> server("customers/1001/watchlist").contains("\"VideoId\": 101"), 5000));
        details.findViewById(R.id.ivWatchList).performClick();
        assertTrue(Screen.runUntil(() -> !server("customers/1001/watchlist").contains("\"VideoId\": 101"), 5000));
        assertTrue(server("customers/1001/watchlist").contains("\"VideoId\": 102"));
        // The video is a favourite on the server already, so the first tap removes it.
        details.findViewById(R.id.ivFavourites).performClick();
        assertTrue(Screen.runUntil(() -> !server("customers/1001/favourites").contains("\"VideoId\": 101"), 5000));
    }

    @Test
    public void markAsCompleteRecordsAWatchedEvent() throws Exception {
        View details = studentDetails();
        details.findViewById(R.id.ivMarkAsComplete).performClick();
        assertTrue(Screen.runUntil(() -> server("customers/1001/event").contains("\"ItemId\": 101"), 5000));
        Screen.run(300);
        assertTrue(server("customers/1001/event").contains("\"EventType\": \"watched\""));
        assertEquals("Video marked as complete", ShadowToast.getTextOfLatestToast());
        assertFalse(details.findViewById(R.id.ivMarkAsComplete).isClickable());
    }

    @Test
    public void thisMonthsWatchedEventsShowAsComplete() throws Exception {
        String today = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        Screen.server("PUT", "customers/1001/event", "{\"ItemId\":\"104\",\"ItemType\":\"video\",\"EventType\":\"watched\",\"EventDate\":\"" + today + "\",\"DataSource\":\"VidApp\"}");
        Screen.mainScreen();
        Screen.signIn("student@example.com", "letmein");
        View details = Screen.openDetails(Screen.openCollection("Strength Training"), "Week 1: Foundations");
        assertEquals(new PorterDuffColorFilter(GetPropertiesApp.getHighlightHEX(), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) details.findViewById(R.id.ivMarkAsComplete)).getColorFilter());
    }

    @Test
    public void scheduleIconOpensTheCalendar() throws Exception {
        View details = studentDetails();
        details.findViewById(R.id.ivAddToSchedule).performClick();
        Screen.run(700);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof CalendarScheduleFragment);
    }

    @Test
    public void signedOutViewerIsAskedToSignIn() throws Exception {
        Screen.mainScreen();
        View details = Screen.openDetails(Screen.openCollection("Getting Started"), "Welcome to the Course");
        for (int icon : new int[]{R.id.ivWatchList, R.id.ivMarkAsComplete, R.id.ivAddToSchedule}) {
            details.findViewById(icon).performClick();
            Screen.run(300);
            assertTrue(icon + " " + Screen.dialog(), Screen.dialog() != null && Screen.dialog().contains("You are not signed in."));
            Screen.answer("OK");
        }
        assertTrue(details.isShown());
        assertFalse(server("customers/1001/watchlist").contains("\"VideoId\": 101"));
    }

    @Test
    public void kajabiCommentsAreListedWithTheirResponses() throws Exception {
        Map<String, String> settings = new HashMap<>(LVATabUtilities.appProperties);
        settings.put("DataSource", "Kajabi");
        LVATabUtilities.setAppProperties(settings);
        Screen.mainScreen();
        Screen.openDetails(Screen.openCollection("Getting Started"), "Welcome to the Course");
        assertTrue(Screen.runUntil(() -> Screen.tabs().contains("Comments"), 5000));
        Screen.tab("Comments");
        List<String> texts = Device.texts(Screen.details().getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Great start, the chapters help a lot.",
                "Thanks Alex, enjoy the course!", "Is there a printable plan?")));
    }

    @Test
    public void vhxCommentIsPostedAndShownFirst() throws Exception {
        Map<String, String> settings = new HashMap<>(LVATabUtilities.appProperties);
        settings.put("AppId", "SampleVHXApp");
        settings.put("DataSource", "VHX");
        LVATabUtilities.setAppProperties(settings);
        Screen.server("POST", "videos/6001/comments", "{\"DataSource\":\"VHX\",\"Name\":\"Pat\",\"Comment\":\"Lovely start.\"}");
        Screen.mainScreen();
        Utilities.saveExternalCustomerID("70001");
        Screen.openDetails(Screen.tabScreen(), "Welcome Class");
        assertTrue(Screen.runUntil(() -> Screen.tabs().contains("Comments"), 5000));
        Screen.tab("Comments");
        EditText box = Screen.details().getView().findViewById(R.id.txtComment);
        box.setText("Thanks for the class!");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Screen.runUntil(() -> server("videos/6001/comments?DataSource=VHX").contains("Thanks for the class!"), 5000));
        Screen.run(500);
        List<String> texts = Device.texts(Screen.details().getView());
        assertTrue(texts.toString(), texts.indexOf("Thanks for the class!") >= 0 && texts.indexOf("Thanks for the class!") < texts.indexOf("Lovely start."));
    }
}
