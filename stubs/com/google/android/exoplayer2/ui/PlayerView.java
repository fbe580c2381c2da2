// Stand-in for ExoPlayer 2's PlayerView (not served here): a black video area holding the controller layout named by app:controller_layout_id; its exo_play, exo_pause, exo_position, exo_duration and exo_progress views drive and show the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.util.Locale;

public class PlayerView extends FrameLayout {
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            updateControls();
        }
    };
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateControls();
        }
    };
    private Player player;
    private View playButton;
    private View pauseButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar progress;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a black background; no surface is created, so no video frames are ever shown.
        setBackgroundColor(Color.BLACK);
        int controllerLayout = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("controller_layout_id".equals(attrs.getAttributeName(i))) controllerLayout = attrs.getAttributeResourceValue(i, 0);
        }
        // With no app:controller_layout_id this view has no controls at all, where the real
        // PlayerView inflates its default controller.
        if (controllerLayout == 0) return;
        // The controls stay shown; they never hide after a timeout as the real controller's do.
        LayoutInflater.from(context).inflate(controllerLayout, this, true);
        playButton = findViewByName("exo_play");
        pauseButton = findViewByName("exo_pause");
        positionText = (TextView) findViewByName("exo_position");
        durationText = (TextView) findViewByName("exo_duration");
        // exo_progress must be a SeekBar here; the real controller expects a TimeBar under that
        // id.
        progress = (SeekBar) findViewByName("exo_progress");
        OnClickListener playPause = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.setPlayWhenReady(v == playButton);
            }
        };
        if (playButton != null) playButton.setOnClickListener(playPause);
        if (pauseButton != null) pauseButton.setOnClickListener(playPause);
        if (progress != null) progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && player != null) player.seekTo(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setPlayer(Player player) {
        if (this.player != null) this.player.removeListener(listener);
        this.player = player;
        if (player != null) player.addListener(listener);
        updateControls();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateControls();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** Shows the player's state; while it plays, again every second. */
    private void updateControls() {
        boolean playing = player != null && player.isPlaying();
        removeCallbacks(tick);
        if (playing && isAttachedToWindow()) postDelayed(tick, 1000);
        if (playButton != null) playButton.setVisibility(playing ? GONE : VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(playing ? VISIBLE : GONE);
        long position = player == null ? 0 : player.getCurrentPosition();
        long duration = player == null ? 0 : Math.max(0, player.getDuration());
        if (positionText != null) positionText.setText(format(position));
        if (durationText != null) durationText.setText(format(duration));
        if (progress != null) {
            progress.setMax((int) duration);
            progress.setProgress((int) position);
        }
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
