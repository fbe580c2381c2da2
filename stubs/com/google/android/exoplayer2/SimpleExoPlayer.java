// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served here): keeps the media item, play/pause state, position and duration and tells its listeners; it decodes nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExoPlayer implements Player {
    private static final Pattern VARIANT = Pattern.compile("#EXT-X-STREAM-INF[^\\n]*\\n\\s*(\\S+)");
    private static final Pattern SEGMENT = Pattern.compile("#EXTINF:\\s*([0-9.]+)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean ready;
    private boolean playing;
    private long position;
    /** elapsedRealtime when the position last started to advance. */
    private long advancingSince;
    private long duration = C.TIME_UNSET;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            freeze();
            update();
        }
    };

    private SimpleExoPlayer() {
    }

    public static final class Builder {
        /**
         * The context is ignored; nothing here builds renderers or a loader, so playback only
         * moves a clock-driven position.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    @Override
    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        this.mediaItem = mediaItem;
        position = Math.max(0, startPositionMs);
        advancingSince = SystemClock.elapsedRealtime();
        duration = C.TIME_UNSET;
        ready = false;
        update();
    }

    /** Reads the media's length off the looper, as a loader would; then the player is ready. */
    public void prepare() {
        // Only probes the length on a background thread and posts it back; no media is loaded or
        // decoded, and a failed probe still makes the player ready with an unknown duration where
        // ExoPlayer would report a player error.
        final MediaItem item = mediaItem;
        if (item == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long probed = C.TIME_UNSET;
                try {
                    probed = probeDurationMs(item.uri);
                } catch (IOException | RuntimeException e) {
                    Log.w("SimpleExoPlayer", "duration of " + item.uri + " unknown: " + e);
                }
                final long length = probed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (item != mediaItem) return;
                        freeze();
                        duration = length;
                        ready = true;
                        update();
                    }
                });
            }
        }, "SimpleExoPlayer-load").start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        freeze();
        this.playWhenReady = playWhenReady;
        update();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long positionMs) {
        freeze();
        position = duration == C.TIME_UNSET ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), duration);
        update();
    }

    /** Milliseconds; advances with the clock while playing, up to the duration. */
    @Override
    public long getCurrentPosition() {
        long now = playing ? position + SystemClock.elapsedRealtime() - advancingSince : position;
        return duration == C.TIME_UNSET ? now : Math.min(now, duration);
    }

    /** Milliseconds, or {@link C#TIME_UNSET} while unknown. */
    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        mediaItem = null;
        ready = false;
        playing = false;
    }

    private void freeze() {
        position = getCurrentPosition();
        advancingSince = SystemClock.elapsedRealtime();
    }

    /** Call after {@link #freeze}: works out whether the player plays now and tells the listeners. */
    private void update() {
        boolean ended = duration != C.TIME_UNSET && position >= duration;
        boolean nowPlaying = ready && playWhenReady && !ended;
        handler.removeCallbacks(end);
        if (nowPlaying && duration != C.TIME_UNSET) handler.postDelayed(end, duration - position);
        if (nowPlaying == playing) return;
        playing = nowPlaying;
        for (EventListener l : new ArrayList<>(listeners)) l.onIsPlayingChanged(nowPlaying);
    }

    /** An HLS playlist's segment lengths added up, or an MP4 movie header's duration; the Cast stand-in reads it too. */
    public static long probeDurationMs(Uri uri) throws IOException {
        // No ExoPlayer counterpart: it reads at most the first 1 MiB, so an MP4 whose movie header
        // lies later gives TIME_UNSET, and for a master playlist only the first variant listed is
        // followed.
        String scheme = uri.getScheme();
        boolean local = scheme == null || "file".equals(scheme);
        byte[] head;
        try (InputStream in = local ? new FileInputStream(uri.getPath()) : new URL(uri.toString()).openStream()) {
            head = new byte[1 << 20];
            int read = 0;
            for (int n; read < head.length && (n = in.read(head, read, head.length - read)) > 0; ) read += n;
            head = Arrays.copyOf(head, read);
        }
        String text = new String(head, StandardCharsets.ISO_8859_1);
        if (text.startsWith("#EXTM3U")) {
            Matcher variant = VARIANT.matcher(text);
            if (variant.find()) {
                String next = local ? new File(new File(uri.getPath()).getParentFile(), variant.group(1)).getPath()
                        : new URL(new URL(uri.toString()), variant.group(1)).toString();
                return probeDurationMs(Uri.parse(next));
            }
            double seconds = 0;
            for (Matcher segment = SEGMENT.matcher(text); segment.find(); ) seconds += Double.parseDouble(segment.group(1));
            return Math.round(seconds * 1000);
        }
        int box = text.indexOf("mvhd");
        if (box < 0) return C.TIME_UNSET;
        // Version 1 headers hold 64-bit times: creation, modification, then timescale and duration.
        boolean wide = head[box + 4] == 1;
        int at = box + 8 + (wide ? 16 : 8);
        long timescale = readUnsigned(head, at, 4);
        long units = readUnsigned(head, at + 4, wide ? 8 : 4);
        return timescale == 0 ? C.TIME_UNSET : units * 1000 / timescale;
    }

    private static long readUnsigned(byte[] data, int at, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) value = (value << 8) | (data[at + i] & 0xff);
        return value;
    }
}
