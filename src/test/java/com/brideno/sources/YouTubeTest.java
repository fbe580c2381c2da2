// YouTube playlists in the app's own catalogue: their videos' titles and running times come from the YouTube Data API.
package com.brideno.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.IntegrationYouTube;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.TabItem;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tests launch the default app and check that videos from YouTube playlists get their titles and
 * running times through IntegrationYouTube.loadDurationsAndTitles. The tests call it directly, in
 * place of the tab's polling. Results are read from LVATabUtilities.vidAppVideos, keyed by YouTube
 * id. Requests are counted with a listener on the app's shared Volley queue, so a test can tell
 * how often YouTube was asked. The base URL is swapped through the live app properties.
 */
public class YouTubeTest extends OnDevice {

    /** The main tab "Channel", under More. */
    private static void openChannel() throws Exception {
        // Slot 4 of the tab bar holds More, which lists the "Channel" tab.
        Sources.tab(4);
        Device.tap(Device.screen(), "Channel");
        Device.run(300);
    }

    @Test
    public void theChannelShowsTheTitlesAndRunningTimesFromYouTube() throws Exception {
        Sources.start();
        openChannel();
        // Running times are shown as minutes and seconds: 105 s is "01:45". An hour or more adds
        // an hours field, so 3723 s is "01:02:03".
        assertTrue(Device.texts().toString(), Sources.shows("Quick Tips", "Channel Trailer", "01:45", "Live Sessions", "Live Session Replay", "01:02:03"));
    }

    @Test
    public void anIdYouTubeDoesNotKnowIsAskedForOnce() throws Exception {
        Sources.start();
        // The test waits for a known video first, so the counter only starts after the launch's
        // own YouTube requests.
        assertTrue(Device.runUntil(() -> LVATabUtilities.vidAppVideos.containsKey("ytSample004"), 10000));
        final AtomicInteger requests = new AtomicInteger();
        // The listener runs after every finished request on the shared queue, but it only counts
        // URLs containing "/youtube/".
        LVATabUtilities.volleyRequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                if (request.getUrl().contains("/youtube/")) requests.incrementAndGet();
            }
        });
        // This playlist item has a child id that YouTube will not return. It goes in as item "4"
        // of tab "31".
        TabItem gone = new TabItem();
        gone.setChildId("ytRemoved");
        gone.setType("video");
        LVATabUtilities.vidAppTabs.get("31").getTabItems().put("4", gone);
        // as the tab's 1-second polling does
        for (int i = 0; i < 3; i++) {
            // These are three polls, 500 ms apart. An id already asked about and not found must
            // not be asked for again, so exactly one request is expected.
            IntegrationYouTube.loadDurationsAndTitles();
            Device.run(500);
        }
        assertEquals(1, requests.get());
        assertFalse(LVATabUtilities.vidAppVideos.containsKey("ytRemoved"));
    }

    @Test
    public void afterAFailedRequestTheNextPollAsksAgain() throws Exception {
        // The YouTube base is derived from the API base, so a base ending "/api/" becomes one
        // ending "/youtube/v3/".
        String youTube = IntegrationVidApp.apiBaseURL.replace("/api/", "/youtube/v3/");
        // Launching with an unreachable path makes the first poll's request fail, so no video is
        // loaded.
        Sources.start("YouTubeApiBaseURL", youTube.replace("/youtube/", "/unreachable/"));
        Device.run(500);
        assertFalse(LVATabUtilities.vidAppVideos.containsKey("ytSample001"));
        // Restoring the URL in the live properties lets the next poll use it without a relaunch.
        LVATabUtilities.appProperties.put("YouTubeApiBaseURL", youTube);
        IntegrationYouTube.loadDurationsAndTitles();
        assertTrue(Device.runUntil(() -> LVATabUtilities.vidAppVideos.containsKey("ytSample001"), 10000));
        assertEquals("Channel Trailer", LVATabUtilities.vidAppVideos.get("ytSample001").getTitle());
        // The duration is kept as a string of seconds. "105" is the time shown as 01:45.
        assertEquals("105", LVATabUtilities.vidAppVideos.get("ytSample001").getDurationSeconds());
    }
}
