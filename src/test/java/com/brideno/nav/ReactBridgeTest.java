/*
 * Drives the app's React Native module the way a React screen's JS would. Each test opens the
 * Calendar row of the More tab, takes the NativeComponent module from that React fragment's
 * current context, and invokes one module method on a separate thread that is joined before the
 * screen is settled. Answers come back through one shared callback that stores its arguments in a
 * field. Tests then check either that payload or the fragment the call pushed onto
 * FullScreenNavigator. Every test calls openCalendar first, because the activity and module fields
 * stay null until then.
 */
package com.brideno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.brideno.core.R;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.react.CalendarScheduleFragment;
import com.brideno.react.DayFragment;
import com.brideno.react.ReactFragment;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The React screens' calls into the app ("NativeComponentManager"), made as their JS makes them, off the main thread. */
public class ReactBridgeTest extends OnDevice {

    /**
     * The main activity from openCalendar; fromJs settles it after every call, and text and view
     * lookups go through it.
     */
    private Activity shown;
    private NativeComponent bridge;
    /**
     * Arguments of the last callback invocation; tests read the payload at index 1, and the field
     * stays null if the method never called back.
     */
    private Object[] answer;
    /**
     * The write happens on the joined thread, and Thread.join makes it visible to the test thread
     * once fromJs returns.
     */
    private final Callback callback = args -> answer = args;

    /**
     * The cast throws ClassCastException if the Calendar row leaves anything other than a
     * ReactFragment on top of the tab stack.
     */
    private void openCalendar() throws Exception {
        shown = Screens.main();
        Screens.openMore(shown, "Calendar");
        bridge = Screens.bridge((ReactFragment) Screens.top());
    }

    /** Runs a call on another thread, as React Native's native-modules thread runs it, then lets the screen settle. */
    private void fromJs(Runnable call) throws Exception {
        // Joining before settling means anything the call posted to the main thread is already
        // queued, and settle then moves the clock a second on, draws and runs it.
        Thread js = new Thread(call);
        js.start();
        js.join();
        Screens.settle(shown);
    }

    @Test
    public void itemsOfACollectionAndAVideoComeBackWithTheirTab() throws Exception {
        openCalendar();
        // The four expected titles are the collection's videos followed by the one for video 107,
        // and nothing appears for id 999.
        fromJs(() -> bridge.getVideoObjectsForItems(Arguments.makeNativeArray(Arrays.asList(
                map("ItemType", "collection", "ItemId", 11), map("ItemType", "video", "ItemId", 107),
                map("ItemType", "video", "ItemId", 999))), callback));
        ReadableArray videos = (ReadableArray) answer[1];
        assertEquals(Arrays.asList("Welcome to the Course", "Setting Up Your Space", "Warm-Up Basics", "Morning Stretch"), titles(videos));
        assertEquals("Getting Started", videos.getMap(0).getString("TabName"));
        // A video asked for directly, not through a collection, comes back with an empty TabId.
        assertEquals("", videos.getMap(3).getString("TabId"));
        // Only the path suffix is compared, so the base address of the served media does not
        // matter.
        assertTrue(videos.getMap(0).getString("ThumbnailURL").endsWith("/media/thumb-blue.jpg"));
    }

    @Test
    public void idsComeBackAsVideosAndUnknownOnesAreLeftOut() throws Exception {
        openCalendar();
        // Ids are strings here; with 104, 999, 110 the answer keeps request order and drops 999,
        // leaving two titles.
        fromJs(() -> bridge.getVideoObjectsForIds(Arguments.makeNativeArray(Arrays.asList("104", "999", "110")), callback));
        assertEquals(Arrays.asList("Week 1: Foundations", "Coach Interview"), titles((ReadableArray) answer[1]));
    }

    @Test
    public void appPropertiesReachTheJs() throws Exception {
        openCalendar();
        fromJs(() -> bridge.getAppProperties(callback));
        assertEquals("Sample Video App", ((ReadableMap) answer[1]).getString("AppTitle"));
    }

    @Test
    public void videoDetailsOpenOverTheCalendar() throws Exception {
        openCalendar();
        // Video 104 is Week 1: Foundations, as the ids test shows, so its title must be on screen
        // once the details open.
        fromJs(() -> bridge.loadVideoDetailsVC("104"));
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof VideoDetailScreen2);
        assertTrue(Device.texts(shown).contains("Week 1: Foundations"));
    }

    @Test
    public void dayOpensWithItsEventsAndDismissClosesIt() throws Exception {
        openCalendar();
        // Both arguments reach the day screen's React root unchanged as the props date and events,
        // and the events string stays raw JSON.
        fromJs(() -> bridge.loadDayVC("2024-05-01", "[{\"VideoId\":\"104\"}]"));
        DayFragment day = (DayFragment) FullScreenNavigator.getCurrentFragment();
        assertEquals("2024-05-01", ((ReactRootView) day.getView()).getAppProperties().getString("date"));
        assertEquals("[{\"VideoId\":\"104\"}]", ((ReactRootView) day.getView()).getAppProperties().getString("events"));
        // Dismiss empties the full-screen navigator and leaves the calendar as the tab's top
        // fragment.
        fromJs(() -> bridge.dismissModalVC());
        assertEquals(null, FullScreenNavigator.getCurrentFragment());
        assertTrue(Screens.top() instanceof ReactFragment);
    }

    @Test
    public void reloadHandsTheNewPropertiesToCalendarAndDay() throws Exception {
        openCalendar();
        // The day screen is opened first so that two React roots exist when reload runs; the
        // property changed in between must reach both the calendar on the tab stack and the day
        // screen in full screen.
        fromJs(() -> bridge.loadDayVC("2024-05-01", "[]"));
        Device.setAppProperties("AppTitle", "Renamed");
        fromJs(() -> bridge.reloadReact());
        assertEquals("Renamed", ((ReactRootView) Screens.top().getView()).getAppProperties().getString("AppTitle"));
        assertEquals("Renamed", ((ReactRootView) FullScreenNavigator.getCurrentFragment().getView()).getAppProperties().getString("AppTitle"));
    }

    @Test
    public void filterKeepsVideosWithAnyTagOfEachCategory() throws Exception {
        openCalendar();
        // Tags within one category are alternatives: Beginner or Yoga under Level gives three
        // results.
        fromJs(() -> bridge.loadFilterVC(Arguments.makeNativeMap(Collections.singletonMap("Level",
                Arrays.asList(map("Tag", "Beginner"), map("Tag", "Yoga"))))));
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof ShowListVideosFilterFragment);
        assertTrue(Device.texts(shown).containsAll(Arrays.asList("3 results found", "Welcome to the Course",
                "Week 1: Foundations", "Morning Stretch")));
        // Back from the background, the list keeps its one divider.
        RecyclerView results = FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.list_videos);
        // A decoration count above one after returning would mean the divider is added again each
        // time the screen comes back.
        Device.leaveAndReturn(shown);
        assertEquals(1, results.getItemDecorationCount());
        // Closes the filter screen before the second filter call opens a new one.
        Screens.back(shown);
        Map<String, Object> both = new HashMap<>();
        both.put("Level", Arrays.asList(map("Tag", "Beginner")));
        both.put("Style", Arrays.asList(map("Tag", "Strength")));
        // Categories combine with each other: Beginner in Level together with Strength in Style
        // leaves one video, and the count text keeps its plural form.
        fromJs(() -> bridge.loadFilterVC(Arguments.makeNativeMap(both)));
        assertTrue(Device.texts(shown).containsAll(Arrays.asList("1 results found", "Week 1: Foundations")));
    }

    @Test
    public void filterWithoutMatchesSaysSo() throws Exception {
        openCalendar();
        // No video carries the Pilates tag, so no filter screen is pushed and a dialog is shown
        // instead.
        fromJs(() -> bridge.loadFilterVC(Arguments.makeNativeMap(Collections.singletonMap("Style",
                Arrays.asList(map("Tag", "Pilates"))))));
        assertEquals(null, FullScreenNavigator.getCurrentFragment());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void scheduleButtonOfTheDetailsOpensTheSchedulingScreen() throws Exception {
        // The customer is stored before the main screen starts, so the details are opened as a
        // signed-in user.
        Device.storeSignedInCustomer("student@example.com", "1001");
        openCalendar();
        fromJs(() -> bridge.loadVideoDetailsVC("104"));
        Screens.tapId(shown, R.id.ivAddToSchedule);
        CalendarScheduleFragment schedule = (CalendarScheduleFragment) FullScreenNavigator.getCurrentFragment();
        // The scheduling screen receives the id of the video whose details opened it as its
        // videoId prop.
        assertEquals("104", ((ReactRootView) schedule.getView()).getAppProperties().getString("videoId"));
    }

    /**
     * Arguments alternate key and value; keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Reads the Title of each map in array order, so comparing the lists also checks ordering.
     */
    private static List<String> titles(ReadableArray videos) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            titles.add(videos.getMap(i).getString("Title"));
        }
        return titles;
    }
}
