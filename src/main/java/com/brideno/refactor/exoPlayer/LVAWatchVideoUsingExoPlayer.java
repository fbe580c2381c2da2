/*
 * Plays one video in an ExoPlayer and hands it to a Cast device when a Cast session starts or
 * resumes. onCreate reads the extras and picks the stream. A VHX id is resolved first, a
 * Pivotshare video is reloaded first, and anything else plays at once. Every path ends in play,
 * which builds the player and wires progress tracking, or shows an error dialog for an empty
 * stream. onStart and onStop register and remove the route callback and session listener. castTo
 * loads the remote media and finishes the activity; it does nothing before play has set player and
 * url.
 */
package com.brideno.refactor.exoPlayer;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.Config;
import com.brideno.helper.SharedPreferences;
import com.brideno.scheduleAndTrack.ProgressTrackingHandler;

/**
 * Plays one video, online or from a downloaded file, in a CustomPlayerView. The stream is taken
 * from EXTRA_VIDEO_TITLE_SD, _HD or _LD, or from EXTRA_VIDEO_TITLE when the caller sends none of
 * these extras. Progress goes to ProgressTrackingHandler; a chosen Cast route takes over the playback.
 */
public class LVAWatchVideoUsingExoPlayer extends AppCompatActivity {
    private CustomPlayerView playerView;
    private SimpleExoPlayer player;
    private ProgressTrackingHandler tracking;
    private MediaRouter mediaRouter;
    private MediaRouteSelector routeSelector;
    /**
     * Set in onCreate from the extras (url in play) and read again by castTo for the remote media.
     */
    private String videoId, url, title, subTitle, thumbnail;
    /**
     * In milliseconds, and 0 when the in-time extra is absent or not a number.
     */
    private long startPosition;

    /**
     * Every route change refreshes the cast button. The callback is registered only between
     * onStart and onStop, with discovery requested.
     */
    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            updateCastButton();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            updateCastButton();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            // The session the route starts hands the playback over (sessionListener).
            updateCastButton();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            updateCastButton();
        }
    };

    /**
     * Only a started or resumed session matters: both hand playback to the cast device, and the
     * other session events are ignored.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        public void onSessionStarted(CastSession session, String sessionId) {
            castTo(session);
        }

        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            castTo(session);
        }

        public void onSessionStarting(CastSession session) {
        }

        public void onSessionStartFailed(CastSession session, int error) {
        }

        public void onSessionEnding(CastSession session) {
        }

        public void onSessionEnded(CastSession session, int error) {
        }

        public void onSessionResuming(CastSession session, String sessionId) {
        }

        public void onSessionResumeFailed(CastSession session, int error) {
        }

        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video_using_exoplayer);
        playerView = findViewById(R.id.player_view);

        videoId = getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_ID);
        title = getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE);
        subTitle = getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_SUB_TITLE);
        thumbnail = getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_THUMBNAIL);
        // Takes the first non-empty of SD, HD and LD, in that order. An extra that is present but
        // empty still blocks the fallback below, leaving stream null and ending in the error
        // dialog.
        String stream = firstNotEmpty(getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE_SD), getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE_HD), getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE_LD));
        // Older callers send the stream in EXTRA_VIDEO_TITLE and no stream extras.
        if (!getIntent().hasExtra(LVAConstants.EXTRA_VIDEO_TITLE_SD) && !getIntent().hasExtra(LVAConstants.EXTRA_VIDEO_TITLE_HD) && !getIntent().hasExtra(LVAConstants.EXTRA_VIDEO_TITLE_LD)) {
            // The title extra holds the stream here, so it is cleared and the cast metadata later
            // gets an empty title.
            stream = title;
            title = null;
        }
        try {
            // Seconds into the video, as a chapter gives them.
            startPosition = (long) (Double.parseDouble(getIntent().getStringExtra(LVAConstants.EXTRA_VIDEO_IN_TIME)) * 1000);
        } catch (Exception e) {
            // A missing extra makes parseDouble throw on null, and a malformed one throws
            // NumberFormatException; both start at the beginning. Example: "12.5" gives 12500 ms.
            startPosition = 0;
        }

        mediaRouter = MediaRouter.getInstance(this);
        // Matches only routes that can run the default Cast media receiver. updateCastButton
        // compares routes against this same selector.
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                .build();
        playerView.setRouterCallback(routerCallback);
        // Sets the button state at once, before any route callback fires.
        updateCastButton();

        // Null when there is no video id or the video is not in vidAppVideos, and then the
        // Pivotshare branch cannot apply.
        final Video video = videoId == null ? null : LVATabUtilities.vidAppVideos.get(videoId);
        // A stream starting with "VHX" carries its id after those three characters, e.g. "VHX123"
        // passes "123".
        if (stream != null && stream.startsWith("VHX")) {
            // The VHX file url is looked up first; the task hands it on to the player.
            LVATabUtilities.downloadVHXVideo(stream.substring(3), new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... urls) {
                    // Returns its first argument unchanged, so onPostExecute plays exactly the url
                    // the task was run with.
                    return urls[0];
                }

                @Override
                protected void onPostExecute(String resolved) {
                    play(resolved);
                }
            });
        } else if (video != null && "Pivotshare".equals(video.getDataSource())) {
            // The media is loaded first; its stream is then read from the reloaded video.
            IntegrationPivotshare.getMedia(stream, new IntegrationPivotshare.ListenerResponse() {
                @Override
                public void success(String object) {
                    // Read again from vidAppVideos after the load, preferring HLS, then SD, then
                    // LD. If none is set, play gets null and shows the error dialog.
                    Video loaded = LVATabUtilities.vidAppVideos.get(videoId);
                    play(firstNotEmpty(loaded.getHlsFileUrl(), loaded.getSDFileUrl(), loaded.getLDFileUrl()));
                }

                @Override
                public void fail(String result) {
                    // A failed load reaches the error dialog through play's empty-stream check.
                    play(null);
                }
            });
        } else {
            play(stream);
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, or null when there is none.
     */
    private static String firstNotEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return value;
        }
        return null;
    }

    private void play(String stream) {
        // Callbacks can arrive after the activity has started finishing, and then nothing is
        // built.
        if (isFinishing()) return;
        if (TextUtils.isEmpty(stream)) {
            // No player is created on this path, and the OK button finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.sorry)))
                    .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.we_could_not_load_your_video)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return;
        }
        // Kept for castTo, which compares it with the downloaded-file path and sends it to the
        // receiver.
        url = stream;
        Log.d("BRIDENO", "Playing " + url + " from " + startPosition + " ms");
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Tracking runs only with a video id and the feature on; otherwise tracking stays null and
        // the listener below does nothing.
        if (videoId != null && ConditionUsingFeature.isTrackingProgressVideo()) {
            SharedPreferences.storeIdVideo(videoId);
            tracking = ProgressTrackingHandler.getExoPlayerTrackingProgressHandler(player);
            tracking.setVideoId(videoId);
        }
        // Every switch between playing and not playing is forwarded to tracking as a play or a
        // pause.
        player.addListener(new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (tracking == null) return;
                if (isPlaying) {
                    tracking.onPlay();
                } else {
                    tracking.onPause();
                }
            }
        });
        // Starts at startPosition in ms, e.g. 12500 for an in-time of 12.5 s.
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)), startPosition);
        player.prepare();
        player.setPlayWhenReady(true);
        // A session already running takes the video at once.
        castTo(CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession());
    }

    /**
     * The cast button shows while a Cast route is known, in its connected form while one is
     * selected.
     */
    private void updateCastButton() {
        boolean available = false;
        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            available |= !route.isDefault() && route.matchesSelector(routeSelector);
        }
        // getSelectedRoute gives the default route when nothing is cast, so the connected flag is
        // false then.
        MediaRouter.RouteInfo selected = mediaRouter.getSelectedRoute();
        playerView.setCastButtonAction(available, !selected.isDefault() && selected.matchesSelector(routeSelector));
    }

    /**
     * Loads the video on the cast device at the local position (a downloaded one through a player of
     * its online stream, as Utilities.playVideo casts it), stops the local player and hands progress
     * tracking to the cast side; the mini controller then shows the remote playback.
     */
    private void castTo(CastSession session) {
        // Nothing is cast before play has created the player, so a session starting earlier is
        // ignored here. play calls castTo again for a session already running.
        if (session == null || player == null || isFinishing()) return;
        RemoteMediaClient client = session.getRemoteMediaClient();
        if (client == null) return;
        // The local player stops and tracking moves to the cast side first, so the cast device's
        // start is not paused by them.
        player.setPlayWhenReady(false);
        if (tracking != null) {
            ProgressTrackingHandler.getChromeCastTrackingProgressHandler();
        }
        // A url equal to the stored download path means a local file, so the online stream is cast
        // instead. Its position is in seconds, e.g. 83500 ms gives "83.5".
        if (url.equals(Config.getPathStorageDownloadedVideos(videoId) + "/" + videoId)) {
            Utilities.playVideoOnline(LVATabUtilities.vidAppVideos.get(videoId), String.valueOf(player.getCurrentPosition() / 1000.0));
        } else {
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            // A null title or subtitle becomes empty text, and a thumbnail is added only when it
            // is non-empty.
            metadata.putString(MediaMetadata.KEY_TITLE, title == null ? "" : title);
            metadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle == null ? "" : subTitle);
            if (!TextUtils.isEmpty(thumbnail)) {
                metadata.addImage(new WebImage(Uri.parse(thumbnail)));
            }
            MediaInfo mediaInfo = new MediaInfo.Builder(url)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(url.contains(".m3u8") ? "application/x-mpegURL" : "video/mp4")
                    .setMetadata(metadata)
                    .build();
            // Autoplays on the receiver, starting at the local position in milliseconds.
            client.load(mediaInfo, true, player.getCurrentPosition());
        }
        // The activity ends on both branches, and playback goes on from the cast device.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so route and session events reach the activity
        // only while it is visible.
        mediaRouter.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaRouter.removeCallback(routerCallback);
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        // Pauses when the activity is hidden; the player is released only in onDestroy.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Tracking is told to stop, with this class as the caller, before the player is released.
        if (tracking != null) {
            tracking.onStop(LVAWatchVideoUsingExoPlayer.class);
        }
        if (player != null) {
            player.release();
            // Cleared so castTo's null check stops any later hand-over.
            player = null;
        }
        super.onDestroy();
    }
}
