// Playing a video: the router's choice of player, the player, casting and progress reports.
package com.brideno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.YouTubeFragment;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlaybackTest extends OnDevice {
    /**
     * Extra keys are this prefix plus a suffix such as "TITLE_LD", "TITLE_SD", "TITLE_HD", "TITLE"
     * or "ID".
     */
    private static final String EXTRA = "com.brideno.EXTRA_VIDEO_";

    @Before
    public void mainScreen() throws Exception {
        // A Cast user's device has Play services: the main screen holds the Cast mini controller.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The package goes into the shadow package manager before Screen.mainScreen, so it is
        // present when the main screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        Screen.mainScreen();
    }

    /** The player for the video the router sends to it. */
    static ActivityController<Activity> play(String videoId, String inTime) throws Exception {
        // The router picks the player, then the intent it asked for is opened. The wait for
        // "0:10", the sample's length, lets the player load, and its result is ignored.
        Utilities.playVideo(LVATabUtilities.vidAppVideos.get(videoId), inTime);
        ActivityController<Activity> player = Device.open(Screen.started());
        Device.runUntil(() -> shown(player).contains("0:10"), 5000);
        return player;
    }

    /** Chooses the Cast device with the player's cast button. */
    static void cast(ActivityController<Activity> player) throws Exception {
        player.get().findViewById(R.id.cast_btn).performClick();
        Device.run(300);
        // The chooser dialog must offer "Cast device" before it is tapped.
        assertTrue(String.valueOf(Device.dialog()), Device.dialog().contains("Cast device"));
        Device.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cast device");
        Device.run(500);
    }

    static List<String> shown(ActivityController<Activity> player) {
        return Device.texts(player.get());
    }

    /** The progress reports the stand-in server holds for the signed-out viewer (its answer to a probe report). */
    static JsonArray progress() throws Exception {
        JsonArray reports = new JsonArray();
        // The POST sends an empty email and customer id. The answer's "Progress" array is then
        // filtered to the entries that have a VideoId.
        for (JsonElement report : new JsonParser().parse(Device.server("POST", "progress/tracking", "{\"Email\":\"\",\"CustomerId\":\"\"}"))
                .getAsJsonObject().getAsJsonArray("Progress")) {
            if (report.getAsJsonObject().has("VideoId")) {
                reports.add(report);
            }
        }
        return reports;
    }

    @Test
    public void playButtonPlaysTheVideoInThePlayer() throws Exception {
        View details = Screen.openDetails("Getting Started", "Welcome to the Course");
        details.findViewById(R.id.thumbnailLayout).performClick();
        Intent intent = Screen.started();
        assertEquals(LVAWatchVideoUsingExoPlayer.class.getName(), intent.getComponent().getClassName());
        ActivityController<Activity> player = Device.open(intent);
        assertTrue(Device.runUntil(() -> shown(player).contains("0:10"), 5000));
        // Seeing 0:02 after the length 0:10 shows that playback moved on.
        assertTrue(Device.runUntil(() -> shown(player).contains("0:02"), 5000));
    }

    @Test
    public void routerSendsEachKindOfItemToItsViewer() throws Exception {
        Utilities.playVideo(LVATabUtilities.vidAppVideos.get("101"), "0");
        Intent stream = Screen.started();
        // For video 101, the HLS URL goes as the LD extra and the SD extra is empty.
        assertEquals(LVATabUtilities.vidAppVideos.get("101").getHlsFileUrl(), stream.getStringExtra(EXTRA + "TITLE_LD"));
        assertEquals("", stream.getStringExtra(EXTRA + "TITLE_SD"));

        Utilities.playVideo(LVATabUtilities.vidAppVideos.get("109"), "0");
        Intent pdf = Screen.started();
        assertEquals(PDFViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra(PDFViewerActivity.URL_DOWNLOAD_PDF_FILE).endsWith("/SampleVideoApp/files/meal-plan.pdf"));

        Utilities.playVideo(LVATabUtilities.vidAppVideos.get("110"), "0");
        // Video 110 opens a YouTube fragment in the full-screen navigator rather than an activity,
        // and that fragment shows the video's YouTube id.
        Device.run(700);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof YouTubeFragment);
        assertTrue(Device.texts().toString(), Device.texts(FullScreenNavigator.getCurrentFragment().getView()).toString().contains("sampleYT0001"));
    }

    @Test
    public void playerStartsAtTheChosenTime() throws Exception {
        ActivityController<Activity> player = play("104", "5");
        // Starting at "5" shows 0:05 right away.
        assertTrue(shown(player).toString(), shown(player).contains("0:05"));
    }

    @Test
    public void playerWithoutAStreamSaysItCannotLoadTheVideo() throws Exception {
        // All three stream extras are empty, so the player has nothing to load and must show its
        // error dialog.
        Intent intent = new Intent(LVATabUtilities.mainActivity, LVAWatchVideoUsingExoPlayer.class)
                .putExtra(EXTRA + "TITLE_LD", "").putExtra(EXTRA + "TITLE_SD", "").putExtra(EXTRA + "TITLE_HD", "")
                .putExtra(EXTRA + "TITLE", "Week 1: Foundations").putExtra(EXTRA + "ID", "104");
        Device.open(intent);
        assertTrue(String.valueOf(Device.dialog()), Device.dialog().contains("We could not load your video."));
    }

    @Test
    public void castButtonHandsThePlaybackToTheCastDevice() throws Exception {
        Screen.openDetails("Getting Started", "Welcome to the Course");
        LVATabUtilities.mainActivity.findViewById(R.id.img_download_icon).performClick();
        // Video 101 is downloaded first, so the player opens on the local file.
        assertTrue(Device.runUntil(() -> LVATabUtilities.vidAppVideos.get("101").isDownloaded() == 2, 5000));
        // The downloaded sample shows its length, and its report a true percent.
        ActivityController<Activity> player = play("101", "5");
        assertEquals("0:10", ((TextView) player.get().findViewById(R.id.exo_duration)).getText().toString());
        assertTrue(Device.runUntil(() -> progress().size() == 1, 5000));
        // Starting at 5 s of the 10 s file gives 50 percent.
        assertEquals(50, progress().get(0).getAsJsonObject().get("PercentComplete").getAsInt());
        cast(player);
        // Choosing the Cast device finishes the local player.
        assertTrue(player.get().isFinishing());
        // The downloaded file stays on the phone: the player opened on the online stream casts that.
        Device.open(Screen.started());
        CastSession session = CastContext.getSharedInstance(LVATabUtilities.context).getSessionManager().getCurrentCastSession();
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        // The Cast media's content id must be the HLS URL, not the local file.
        assertEquals(LVATabUtilities.vidAppVideos.get("101").getHlsFileUrl(), media.getContentId());
    }

    @Test
    public void watchingReportsProgressToTheServer() throws Exception {
        // Watched at about 3 pm here: the report's time is on the 24-hour clock.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes local time 15:xx. With utcHour 20: (15 - 20 + 36) % 24 - 12 = -5,
        // giving GMT-5. With utcHour 3 it gives -12, and 3 - 12 = -9 is 15 on the clock. Adding 36
        // keeps the remainder's operand positive, so the offset stays in -12..11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        ActivityController<Activity> player = play("101", "0");
        assertTrue(Device.runUntil(() -> progress().size() == 1, 5000));
        JsonObject first = progress().get(0).getAsJsonObject();
        assertEquals("101", first.get("VideoId").getAsString());
        assertEquals(0, first.get("PercentComplete").getAsInt());
        // Hour 16 is also accepted, in case the clock passes the hour before the report is made.
        assertTrue(first.get("EventDate").getAsString(), first.get("EventDate").getAsString().matches(".* 1[56]:.*"));
        // Ending the player must send a second report.
        player.pause().stop().destroy();
        assertTrue(Device.runUntil(() -> progress().size() == 2, 5000));
        JsonObject last = progress().get(1).getAsJsonObject();
        assertEquals(100, last.get("PercentComplete").getAsInt());
        // The final report must carry 100 percent with CurrentSeconds 185.
        assertEquals(185, last.get("CurrentSeconds").getAsInt());
    }

    @Test
    public void progressPercentFollowsThePosition() throws Exception {
        ActivityController<Activity> player = play("104", "5");
        assertTrue(Device.runUntil(() -> progress().size() == 1, 5000));
        // Starting at 5 s of 10 s gives 50 percent.
        assertEquals(50, progress().get(0).getAsJsonObject().get("PercentComplete").getAsInt());
        // Casting, the Cast device's position over the video's 10 s makes the percent.
        cast(player);
        // Moving the clock 30 s on lets the next report be sent while casting.
        Device.advanceClock(30000);
        assertTrue(Device.runUntil(() -> progress().size() == 2, 5000));
        JsonObject report = progress().get(1).getAsJsonObject();
        // With a 10 s video the percent is the seconds times 10, so 3 s reports 30.
        assertEquals(report.get("CurrentSeconds").getAsInt() * 10, report.get("PercentComplete").getAsInt());
    }
}
