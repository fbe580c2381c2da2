/*
 * Builds the main screen from the sample catalogue and checks how tabs are ordered, drawn and
 * reached. Most tests go through Screens, which starts the main screen and taps tabs and More
 * rows. Extra tabs are added as JSON through Screens.addTab before Screens.main, so the start sees
 * them. The bar holds the first main tabs and a More tab that lists the rest.
 * TabLayoutNavigator.getFragments gives one fragment per tab in bar order and then More's order,
 * so checks by index follow that order.
 */
package com.brideno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brideno.browse.DownloadsFragment;
import com.brideno.core.AboutTab;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.react.CalendarFragment;
import com.brideno.react.FilterFragment;
import com.brideno.refactor.navigator.LVATabBarOverflowTab;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.webview.LVAWebTab;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's tabs: how they are chosen and built, the tab bar, the More list and each tab template. */
public class MainScreenTest extends OnDevice {

    @Test
    public void splashGivesWayAfterFiveSecondsWhenTheCatalogueIsSlow() throws Exception {
        // With the server shut down the catalogue never arrives, so only the five-second timer can
        // hide the splash.
        Device.shutDown();
        Activity shown = Device.follow(Device.launch());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.slashImage).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.mainContainer).getVisibility());
        // Time moves 5000 ms forward at once; the splash must be gone and the tab bar shown, with
        // no catalogue yet.
        Device.advanceClock(5000);
        assertEquals(View.GONE, shown.findViewById(R.id.slashImage).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.mainContainer).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.slidingTabLayoutContainer).getVisibility());
    }

    @Test
    public void catalogueBuildsTheTabBarWithMoreForTheRest() throws Exception {
        Activity shown = Screens.main();
        assertEquals(View.GONE, shown.findViewById(R.id.mainLoadingSpinner).getVisibility());
        // On a phone four main tabs fit before More; bar labels are upper-cased, while More keeps
        // its own case.
        assertEquals(Arrays.asList("HOME", "COURSES", "LIBRARY", "ABOUT", "More"), Screens.tabLabels(shown));
        assertTrue(Screens.waitFor(shown, "Strength Training"));
    }

    @Test
    public void eachTemplateGetsItsScreen() throws Exception {
        Screens.main();
        List<Class<?>> types = new ArrayList<>();
        // Index 4 is the More tab itself; the entries after it are the tabs listed in More, here
        // Blog, Downloads, Calendar, Filter and Channel.
        for (Fragment fragment : TabLayoutNavigator.getFragments()) {
            types.add(fragment.getClass());
        }
        assertEquals(Arrays.asList(CollectionOrVideoTab.class, CollectionOrVideoTab.class, CollectionOrVideoTab.class,
                AboutTab.class, LVATabBarOverflowTab.class, LVAWebTab.class, DownloadsFragment.class,
                CalendarFragment.class, FilterFragment.class, CollectionOrVideoTab.class), types);
    }

    @Test
    public void tappingATabShowsItAndTintsItsLabel() throws Exception {
        Activity shown = Screens.main();
        Screens.tapTab(shown, "LIBRARY");
        assertTrue(Screens.waitFor(shown, "Morning Stretch"));
        // Getting Started belongs to HOME, so its absence shows LIBRARY replaced HOME's content.
        assertFalse(Device.texts(shown).contains("Getting Started"));
        // Bar index 2 is LIBRARY, the selected tab, which takes the tint; HOME at index 0 takes
        // the other colour.
        assertEquals(Color.parseColor("#E53935"), label(shown, 2).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), label(shown, 0).getCurrentTextColor());
    }

    @Test
    public void moreListsTheTabsPastTheBarAndOpensThem() throws Exception {
        Activity shown = Screens.main();
        Screens.tapTab(shown, "More");
        // More lists the tabs past the bar by their names as given, not upper-cased.
        assertEquals(Arrays.asList("Blog", "Downloads", "Calendar", "Filter", "Channel"), Device.texts(Screens.moreList()));
        Screens.openMore(shown, "Downloads");
        assertTrue(Screens.top() instanceof DownloadsFragment);
        assertTrue(Screens.waitFor(shown, "No downloaded videos"));
    }

    @Test
    public void leavingMoreTakesItBackToItsList() throws Exception {
        Activity shown = Screens.main();
        Screens.openMore(shown, "Blog");
        // Going to HOME and back must show More's list again, not the Blog page it had open.
        Screens.tapTab(shown, "HOME");
        Screens.tapTab(shown, "More");
        assertTrue(Screens.top() instanceof LVATabBarOverflowTab);
    }

    @Test
    public void aboutTabShowsItsDescriptionAndSocialButtons() throws Exception {
        Activity shown = Screens.main();
        Screens.tapTab(shown, "ABOUT");
        assertTrue(Device.texts(shown).containsAll(Arrays.asList("f", "in")));
        // The About text is given to the first WebView in the tab as HTML data, not loaded from a
        // URL.
        WebView page = Screens.first(Screens.top().getView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Short, practical lessons to train at home."));
    }

    @Test
    public void websiteTabLoadsItsPage() throws Exception {
        Activity shown = Screens.main();
        Screens.openMore(shown, "Blog");
        WebView page = Screens.top().getView().findViewById(R.id.webview);
        // Only the end of the URL is compared, leaving its host open.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/media/about.html"));
    }

    @Test
    public void calendarTabRunsItsReactScreenWithTheAppProperties() throws Exception {
        Activity shown = Screens.main();
        Screens.openMore(shown, "Calendar");
        assertTrue(Screens.top() instanceof CalendarFragment);
        // The React root view receives the app properties as a bundle, in which AppTitle carries
        // the app's title.
        assertEquals("Sample Video App", ((ReactRootView) Screens.top().getView()).getAppProperties().getString("AppTitle"));
    }

    @Test
    public void filterTabRunsItsReactScreen() throws Exception {
        Activity shown = Screens.main();
        Screens.openMore(shown, "Filter");
        assertTrue(Screens.top() instanceof FilterFragment);
    }

    @Test
    public void downloadsTabListsDownloadedVideos() throws Exception {
        Activity shown = Screens.main();
        // A downloaded video is kept under the files dir as <id>/<id>; the recorded size is set to
        // the 100 bytes written, so it matches the file on disk.
        File file = new File(shown.getFilesDir(), "104/104");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        LVATabUtilities.vidAppVideos.get("104").setFileSize(100);
        Screens.openMore(shown, "Downloads");
        // Video 104 is Week 1: Foundations, so its title must appear in the Downloads list.
        assertTrue(Screens.waitFor(shown, "Week 1: Foundations"));
    }

    @Test
    public void mainTabsFollowTheirPositionWithoutTemplateSixAndWithAppHostTabsLast() throws Exception {
        // Position 0 with template 4 puts Intro first in the bar as an About tab.
        Screens.addTab(tab("60", "Intro", "1", "0", "4", "{\"AboutDesc\": \"Hello\"}"));
        // Template 6 leaves Hidden out of both the bar and More, even though it is a main tab.
        Screens.addTab(tab("61", "Hidden", "1", "0", "6", "{}"));
        // IsMainTab 0 keeps Extra out of the bar and out of More.
        Screens.addTab(tab("62", "Extra", "0", "0", "4", "{}"));
        // Live's address is on an app host, so it goes after every other tab in More, even after
        // Offline at position 20.
        Screens.addTab(tab("63", "Live", "1", "1", "5", "{\"Website\": \"https://zoom.us/j/1\"}"));
        Screens.addTab(tab("64", "Offline", "1", "20", "1", "{\"TabType\": \"My Downloads\"}"));
        Activity shown = Screens.main();
        // Intro takes a bar slot, which pushes ABOUT into More as About.
        assertEquals(Arrays.asList("INTRO", "HOME", "COURSES", "LIBRARY", "More"), Screens.tabLabels(shown));
        Screens.tapTab(shown, "More");
        assertEquals(Arrays.asList("About", "Blog", "Downloads", "Calendar", "Filter", "Channel", "Offline", "Live"),
                Device.texts(Screens.moreList()));
        assertTrue(TabLayoutNavigator.getFragments()[0] instanceof AboutTab);
        // Index 11 is Offline: template 1 with TabType My Downloads gets the downloads screen
        // instead of a collection list.
        assertTrue(TabLayoutNavigator.getFragments()[11] instanceof DownloadsFragment);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
    public void tabletsWithTheFlagShowEightTabs() throws Exception {
        // With this flag on a tablet, seven tabs fit the bar before More instead of four.
        Device.setAppProperties("TabletEightTabs", "1");
        Activity shown = Screens.main();
        assertEquals(Arrays.asList("HOME", "COURSES", "LIBRARY", "ABOUT", "BLOG", "DOWNLOADS", "CALENDAR", "More"),
                Screens.tabLabels(shown));
        Screens.tapTab(shown, "More");
        assertEquals(Arrays.asList("Filter", "Channel"), Device.texts(Screens.moreList()));
    }

    /**
     * Every value is written as a string except AccessibleInApp; properties are inserted raw, so
     * they must already be valid JSON.
     */
    private static String tab(String id, String name, String main, String position, String template, String properties) {
        return "{\"TabId\": \"" + id + "\", \"Name\": \"" + name + "\", \"Type\": \"tab\", \"IsMainTab\": \"" + main
                + "\", \"Position\": \"" + position + "\", \"TemplateId\": \"" + template + "\", \"DataSource\": \"VidApp\","
                + " \"AccessibleInApp\": true, \"Properties\": " + properties + "}";
    }

    private static TextView label(Activity shown, int i) {
        // The bar's children are the tab items in bar order, each holding a tabLabel text view.
        return Screens.tabBar(shown).getChildAt(i).findViewById(R.id.tabLabel);
    }
}
