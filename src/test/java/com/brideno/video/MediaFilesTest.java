// A video's files: downloading it for offline use, the downloads list and deleting, and its
// resources (the PDF, EPUB and image viewers, audio played and downloaded in its row).
package com.brideno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brideno.audio.Mp3Downloader;
import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.host.Device;
import com.brideno.masterproject.JPGViewerActivity;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.masterproject.PngViewerActivity;
import com.brideno.refactor.epub.EPubViewerActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TextToasts.class)
public class MediaFilesTest {

    @Before
    public void boot() throws Exception {
        Screen.newProcess();
        // The device's media player decodes any audio given to it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Device.boot();
        Screen.mainScreen();
    }

    @After
    public void shutDown() {
        Screen.closeAll();
        Device.shutDown();
    }

    /** Opens the video's details from the "Getting Started" collection and taps its download icon. */
    static View download(String title) throws Exception {
        View details = Screen.openDetails(Screen.openCollection("Getting Started"), title);
        details.findViewById(R.id.img_download_icon).performClick();
        Screen.runUntil(() -> LVATabUtilities.videoDownloadTasks.isEmpty(), 10000);
        return details;
    }

    @Test
    public void downloadedVideoIsListedInDownloads() throws Exception {
        View details = download("Welcome to the Course");
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        assertTrue(details.findViewById(R.id.img_delete_icon).isShown());
        Screen.back();
        View list = Screen.downloads();
        assertTrue(Device.texts(list).contains("Welcome to the Course"));
        Screen.tap(list, "Welcome to the Course");
        assertTrue(Screen.runUntil(() -> Screen.details() != null && Screen.details().getView() != null, 3000));
    }

    @Test
    public void downloadedVideoPlaysFromItsFile() throws Exception {
        View details = download("Welcome to the Course");
        details.findViewById(R.id.thumbnailLayout).performClick();
        String stream = Screen.started().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD");
        assertTrue(stream, stream.endsWith("/files/101/101") && new java.io.File(stream).length() > 0);
    }

    @Test
    public void deleteOnTheDetailsScreenRemovesTheDownload() throws Exception {
        View details = download("Welcome to the Course");
        details.findViewById(R.id.img_delete_icon).performClick();
        Screen.answer("OK");
        assertTrue(details.findViewById(R.id.img_download_icon).isShown());
        Screen.back();
        assertFalse(Device.texts(Screen.downloads()).contains("Welcome to the Course"));
    }

    @Test
    public void deleteInTheDownloadsListRemovesTheRow() throws Exception {
        download("Welcome to the Course");
        Screen.back();
        View list = Screen.downloads();
        list.findViewById(R.id.delete_video).performClick();
        Screen.answer("Yes");
        String shown = Device.texts(list).toString();
        assertTrue(shown, !shown.contains("Welcome to the Course") && shown.contains("No downloaded videos"));
    }

    @Test
    public void fileTheServerLacksIsNotDownloaded() throws Exception {
        String missing = LVATabUtilities.getAppProperty("MediaBaseURL") + "setup-missing.mp4";
        LVATabUtilities.vidAppVideos.get("102").getFiles().put("2", new File("360", missing));
        download("Setting Up Your Space");
        assertNotEquals("Download complete", ShadowToast.getTextOfLatestToast());
        Screen.back();
        assertFalse(Device.texts(Screen.downloads()).contains("Setting Up Your Space"));
    }

    /** Taps a row of the video's Resources tab and opens the viewer it starts. */
    static Activity openResource(String collection, String video, String resource, Class<? extends Activity> viewer) throws Exception {
        Screen.openDetails(Screen.openCollection(collection), video);
        Screen.tab("Resources");
        Screen.tap(Screen.details().getView(), resource);
        Intent intent = Screen.started();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        return Screen.open(intent).get();
    }

    @Test
    public void pdfResourceIsDownloadedAndShown() throws Exception {
        Activity viewer = openResource("Getting Started", "Welcome to the Course", "Course Workbook", PDFViewerActivity.class);
        assertTrue(Screen.runUntil(() -> viewer.findViewById(R.id.content_loading).getVisibility() == View.GONE, 5000));
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        assertEquals(1, pdf.getPageCount());
    }

    @Test
    public void epubResourceShowsItsPagesInOrder() throws Exception {
        Activity viewer = openResource("Getting Started", "Welcome to the Course", "Course Guide (ebook)", EPubViewerActivity.class);
        assertTrue(Screen.runUntil(() -> Device.texts(viewer.getWindow().getDecorView()).contains("1 / 2"), 5000));
        Screen.tap(viewer.getWindow().getDecorView(), "Next");
        assertTrue(Device.texts(viewer.getWindow().getDecorView()).contains("2 / 2"));
    }

    @Test
    public void imageResourcesOpenInTheirViewers() throws Exception {
        Activity png = openResource("Getting Started", "Setting Up Your Space", "Equipment Checklist", PngViewerActivity.class);
        assertTrue(Screen.runUntil(() -> ((ImageView) png.findViewById(R.id.main_image)).getDrawable() != null, 5000));
        Screen.closeAll();
        Screen.back();
        Screen.back();
        Activity jpg = openResource("Strength Training", "Week 1: Foundations", "Form Poster", JPGViewerActivity.class);
        assertTrue(Screen.runUntil(() -> ((ImageView) jpg.findViewById(R.id.main_image)).getDrawable() != null, 5000));
        assertNull(Screen.dialog());
    }

    @Test
    public void lockedVideosResourcesLeadToPurchase() throws Exception {
        Screen.openDetails(Screen.openCollection("Getting Started"), "Warm-Up Basics");
        Screen.tab("Resources");
        Screen.tap(Screen.details().getView(), "Warm-Up Music");
        Screen.run(700);
        assertTrue(FullScreenNavigator.isTypeCurrentFragmentInstanceof(OnBroadScreenWithoutBrowseButton.class));
    }

    @Test
    public void audioResourcePlaysAndStaysInTheMiniController() throws Exception {
        Screen.signIn("member@example.com", "");
        Screen.openDetails(Screen.openCollection("Getting Started"), "Warm-Up Basics");
        Screen.tab("Resources");
        Screen.tap(Screen.details().getView(), "Warm-Up Music");
        Screen.run(500);
        assertTrue(Screen.details().getView().findViewById(R.id.layout_audio_player_control).isShown());
        Screen.back();
        assertNull(Screen.details());
        assertTrue(Device.texts(Screen.screen()).toString(), Device.texts(Screen.screen()).contains("Warm-Up Music"));
    }

    @Test
    public void audioDownloadSavesTheFile() throws Exception {
        Screen.signIn("member@example.com", "");
        Screen.openDetails(Screen.openCollection("Getting Started"), "Warm-Up Basics");
        Screen.tab("Resources");
        Screen.details().getView().findViewById(R.id.download_mp3).findViewById(R.id.img_download_icon).performClick();
        assertTrue(Screen.runUntil(() -> Mp3Downloader.getDownloadedMp3("4").length() == 1668, 5000));
    }
}
