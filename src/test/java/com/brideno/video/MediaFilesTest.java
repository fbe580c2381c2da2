// A video's files: downloading it for offline use, the downloads list and deleting, and its
// resources (the PDF, EPUB and image viewers, audio played and downloaded in its row).
package com.brideno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brideno.audio.Mp3Downloader;
import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.host.TextToasts;
import com.brideno.masterproject.JPGViewerActivity;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.masterproject.PngViewerActivity;
import com.brideno.refactor.epub.EPubViewerActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = TextToasts.class)
public class MediaFilesTest extends OnDevice {

    @Before
    public void mainScreen() throws Exception {
        // The device's media player decodes any audio given to it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Screen.mainScreen waits up to 15 s for the catalogue, so every test can open details
        // from a filled tab.
        Screen.mainScreen();
    }

    /** Opens the video's details from the "Getting Started" collection and taps its download icon. */
    static View download(String title) throws Exception {
        View details = Screen.openDetails("Getting Started", title);
        details.findViewById(R.id.img_download_icon).performClick();
        // The wait's result is ignored, so callers check the toast, the icons or the list instead.
        Device.runUntil(() -> LVATabUtilities.videoDownloadTasks.isEmpty(), 10000);
        return details;
    }

    @Test
    public void downloadedVideoIsListedInDownloads() throws Exception {
        View details = download("Welcome to the Course");
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        // After a download, the details screen shows the delete icon.
        assertTrue(details.findViewById(R.id.img_delete_icon).isShown());
        Screen.back();
        View list = Screen.downloads();
        assertTrue(Device.texts(list).contains("Welcome to the Course"));
        Device.tap(list, "Welcome to the Course");
        // Tapping the list row must open that video's details again within 3 s.
        assertTrue(Device.runUntil(() -> Device.details() != null && Device.details().getView() != null, 3000));
    }

    @Test
    public void downloadedVideoPlaysFromItsFile() throws Exception {
        View details = download("Welcome to the Course");
        details.findViewById(R.id.thumbnailLayout).performClick();
        String stream = Screen.started().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD");
        // The player is given the local file path, ending in folder 101 and file 101 under
        // "files", and that file must not be empty.
        assertTrue(stream, stream.endsWith("/files/101/101") && new java.io.File(stream).length() > 0);
    }

    @Test
    public void deleteOnTheDetailsScreenRemovesTheDownload() throws Exception {
        View details = download("Welcome to the Course");
        details.findViewById(R.id.img_delete_icon).performClick();
        // Device.answer taps the dialog button with this label. The details screen asks with "OK",
        // while the downloads list uses "Yes".
        Device.answer("OK");
        Device.run(300);
        // The download icon comes back once the file is deleted.
        assertTrue(details.findViewById(R.id.img_download_icon).isShown());
        Screen.back();
        assertFalse(Device.texts(Screen.downloads()).contains("Welcome to the Course"));
    }

    @Test
    public void deleteInTheDownloadsListRemovesTheRow() throws Exception {
        download("Welcome to the Course");
        Screen.back();
        View list = Screen.downloads();
        // findViewById returns the first delete button in the list, which belongs to the only
        // downloaded video here.
        list.findViewById(R.id.delete_video).performClick();
        Device.answer("Yes");
        Device.run(300);
        String shown = Device.texts(list).toString();
        // With its only row gone, the list must show its empty text.
        assertTrue(shown, !shown.contains("Welcome to the Course") && shown.contains("No downloaded videos"));
    }

    @Test
    public void fileTheServerLacksIsNotDownloaded() throws Exception {
        String missing = LVATabUtilities.getAppProperty("MediaBaseURL") + "setup-missing.mp4";
        // File entry "2" of video 102 is replaced with a "360" file at that URL, so the download
        // asks the server for it.
        LVATabUtilities.vidAppVideos.get("102").getFiles().put("2", new File("360", missing));
        download("Setting Up Your Space");
        // When the file is missing, the latest toast must not be the completion one.
        assertNotEquals("Download complete", ShadowToast.getTextOfLatestToast());
        Screen.back();
        assertFalse(Device.texts(Screen.downloads()).contains("Setting Up Your Space"));
    }

    /** Taps a row of the video's Resources tab and opens the viewer it starts. */
    static ActivityController<Activity> openResource(String collection, String video, String resource, Class<? extends Activity> viewer) throws Exception {
        Screen.openDetails(collection, video);
        Device.detailsTab("Resources");
        Device.tap(Device.details().getView(), resource);
        // Peeking leaves the intent queued, so its class can be checked before it is opened.
        Intent intent = Screen.started();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        // The controller is returned so a caller can end the viewer's lifecycle, as
        // imageResourcesOpenInTheirViewers does with pause, stop and destroy.
        return Device.open(intent);
    }

    @Test
    public void pdfResourceIsDownloadedAndShown() throws Exception {
        Activity viewer = openResource("Getting Started", "Welcome to the Course", "Course Workbook", PDFViewerActivity.class).get();
        // The test waits for the loading view to be gone, then requires the PDF view to be
        // visible.
        assertTrue(Device.runUntil(() -> viewer.findViewById(R.id.content_loading).getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfView).getVisibility());
        String id = viewer.getIntent().getStringExtra(PDFViewerActivity.VIDEO_ID);
        // The file must exist under the downloaded-PDF folder for the id the viewer was given.
        assertTrue(new java.io.File(com.brideno.helper.Config.getPathStorageDownloadedPdf(id), "workbook.pdf").isFile());
    }

    @Test
    public void epubResourceShowsItsPagesInOrder() throws Exception {
        Activity viewer = openResource("Getting Started", "Welcome to the Course", "Course Guide (ebook)", EPubViewerActivity.class).get();
        // The counter reads current / total, so "1 / 2" is the first of two pages and "2 / 2" is
        // shown after Next.
        assertTrue(Device.runUntil(() -> Device.texts(viewer.getWindow().getDecorView()).contains("1 / 2"), 5000));
        Device.tap(viewer.getWindow().getDecorView(), "Next");
        assertTrue(Device.texts(viewer.getWindow().getDecorView()).contains("2 / 2"));
    }

    @Test
    public void imageResourcesOpenInTheirViewers() throws Exception {
        ActivityController<Activity> png = openResource("Getting Started", "Setting Up Your Space", "Equipment Checklist", PngViewerActivity.class);
        assertTrue(Device.runUntil(() -> ((ImageView) png.get().findViewById(R.id.main_image)).getDrawable() != null, 5000));
        // The PNG viewer is ended before the second resource is opened, so only one viewer
        // activity is live at a time.
        png.pause().stop().destroy();
        // Two back presses leave the details and then the collection, so "Strength Training" can
        // be opened from the main tab.
        Screen.back();
        Screen.back();
        Activity jpg = openResource("Strength Training", "Week 1: Foundations", "Form Poster", JPGViewerActivity.class).get();
        assertTrue(Device.runUntil(() -> ((ImageView) jpg.findViewById(R.id.main_image)).getDrawable() != null, 5000));
        // The JPG viewer must leave no dialog showing, whether none was ever created or the latest
        // one is closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void lockedVideosResourcesLeadToPurchase() throws Exception {
        // With nobody signed in, tapping this video's audio resource leads to the purchase screen.
        Screen.openDetails("Getting Started", "Warm-Up Basics");
        Device.detailsTab("Resources");
        Device.tap(Device.details().getView(), "Warm-Up Music");
        Device.run(700);
        assertTrue(FullScreenNavigator.isTypeCurrentFragmentInstanceof(OnBroadScreenWithoutBrowseButton.class));
    }

    @Test
    public void audioResourcePlaysAndStaysInTheMiniController() throws Exception {
        // The same audio that leads to purchase when signed out plays here after signing in.
        Screen.signIn("member@example.com", "");
        Screen.openDetails("Getting Started", "Warm-Up Basics");
        Device.detailsTab("Resources");
        Device.tap(Device.details().getView(), "Warm-Up Music");
        Device.run(500);
        assertTrue(Device.details().getView().findViewById(R.id.layout_audio_player_control).isShown());
        Screen.back();
        // After back, no details fragment is left, yet the screen still names the audio being
        // played.
        assertNull(Device.details());
        assertTrue(Device.texts().toString(), Device.texts().contains("Warm-Up Music"));
    }

    @Test
    public void audioDownloadSavesTheFile() throws Exception {
        Screen.signIn("member@example.com", "");
        Screen.openDetails("Getting Started", "Warm-Up Basics");
        Device.detailsTab("Resources");
        // The icon is looked up inside the mp3 row, since the details screen has its own
        // img_download_icon for the video.
        Device.details().getView().findViewById(R.id.download_mp3).findViewById(R.id.img_download_icon).performClick();
        // The test waits until resource 4's saved file has the expected size of 1668 bytes.
        assertTrue(Device.runUntil(() -> Mp3Downloader.getDownloadedMp3("4").length() == 1668, 5000));
    }

    @Test
    public void audioTheServerLacksIsNotDownloaded() throws Exception {
        Screen.signIn("member@example.com", "");
        String missing = LVATabUtilities.getAppProperty("MediaBaseURL") + "warmup-missing.mp3";
        // Resource 0 of video 103 is replaced with one parsed from JSON. It keeps id "4" and the
        // title, but its mp3 URL names a file the server lacks.
        LVATabUtilities.vidAppVideos.get("103").getResources().set(0, new Gson().fromJson(
                "{\"ResourceId\": \"4\", \"Title\": \"Warm-Up Music\", \"Type\": \"mp3\", \"Url\": \"" + missing + "\"}", Resource.class));
        Screen.openDetails("Getting Started", "Warm-Up Basics");
        Device.detailsTab("Resources");
        Device.details().getView().findViewById(R.id.download_mp3).findViewById(R.id.img_download_icon).performClick();
        // The test waits until the downloader stops loading id 4, whichever way the attempt ended.
        assertTrue(Device.runUntil(() -> !Mp3Downloader.getInstance().isLoadingResourceId("4"), 5000));
        // String.valueOf turns a missing toast into "null", so startsWith needs no null check.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download complete"));
        assertFalse(Mp3Downloader.getDownloadedMp3("4").exists());
    }
}
