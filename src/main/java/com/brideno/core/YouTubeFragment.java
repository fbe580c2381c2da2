/*
 * Plays one YouTube video full screen inside a child YouTubePlayerSupportFragment. The caller sets
 * videoId, through setVideoId or the public field, before the view is created. onCreateView adds
 * the player fragment into youtube_layout and initializes it, and on a fresh success the player
 * goes full screen and loads that id. Attaching unlocks rotation for the main activity and
 * detaching locks it back to portrait.
 */
package com.brideno.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YouTubeFragment extends LVAFragment {

    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    public String videoId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        View view = inflater.inflate(R.layout.youtube_fragment, container, false);
        YouTubePlayerSupportFragment youtubeFragment = YouTubePlayerSupportFragment.newInstance();

        getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, youtubeFragment).commit();

        youtubeFragment.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // A restored player keeps its earlier state, so style, full screen and the video
                // are set only on a fresh initialization.
                if (!wasRestored) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                    // Passing 0 sets none of the full-screen control flags before full screen is
                    // switched on.
                    youTubePlayer.setFullscreenControlFlags(0);
                    youTubePlayer.setFullscreen(true);
                    youTubePlayer.loadVideo(videoId);
                    youTubePlayer.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // The failure result's string form is passed through the localization lookup,
                // shown as a long toast and logged.
                String errorMessage = youTubeInitializationResult.toString();
                Toast.makeText(getActivity(), LVATabUtilities.getLocalizedString(errorMessage), Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mainActivity is a shared static field that may be null, so orientation changes are
        // skipped when it is absent, both here and in onDetach.
        if(LVATabUtilities.mainActivity!=null)
        LVATabUtilities.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(LVATabUtilities.mainActivity!=null)
        LVATabUtilities.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
