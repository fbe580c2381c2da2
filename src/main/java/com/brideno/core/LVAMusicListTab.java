/*
 * Lists the assets named in "tab_data_music" under a title and plays the tapped one through one
 * MediaPlayer kept in a static field. onCreateView returns an empty container, and
 * onActivityCreated adds the title, the list and the click handler to it. The handler starts,
 * stops or switches tracks depending on the player's state and the track that is loaded. After an
 * IllegalStateException, it releases the player and builds a new one. Each row has an icon that is
 * shown only for the playing track.
 */
package com.brideno.core;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LVAMusicListTab extends LVAFragment{
    LVAVideo[] videos;
    static Map<String, String> viewProperties = new HashMap<String, String>();
    /**
     * Static, so the player and track name outlive the fragment and are shared by every instance
     * of this class.
     */
    public static MediaPlayer player;
    /**
     * Cleared to "" when the user stops the current track, so the next tap is not treated as a tap
     * on the playing track.
     */
    public static String trackCurrentlyPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        // Found again through the activity in onActivityCreated, which returns the first view
        // carrying this id in the whole activity.
        relativeLayout.setId(LVAConstants.FRAGMENT_CONTAINER);
        return relativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RelativeLayout mainRL = (RelativeLayout) getActivity().findViewById(LVAConstants.FRAGMENT_CONTAINER);
        
        LinearLayout contentLL = new LinearLayout(getActivity());
        contentLL.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLL.setOrientation(LinearLayout.VERTICAL);

        Log.d("BRIDENO", "LVAListViewTab onActivityCreated()");

        viewProperties = LVATabUtilities.readPropertiesFile("properties_app");
        int[] screenDimensions = LVAButtonGroup.getScreenSize(this.getActivity());
        int width = screenDimensions[0];
        int height = screenDimensions[1];
        videos = LVATabUtilities.readVideoVariables("tab_data_music");

        TextView title = new TextView(getActivity());
        title.setText(LVATabUtilities.getLocalizedString(getString(R.string.music)));
        title.setGravity(Gravity.CENTER);
        title.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2e2e2e")));
        title.setTextColor(Color.parseColor("#cccccc"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        // Padding is 2.5% of the screen height above and below the title: a height of 1920 px
        // gives (int)48.0 = 48 px on each side.
        int percentTitleHeight = (int) (height * 0.025);
        title.setPadding(0,percentTitleHeight,0,percentTitleHeight);
        contentLL.addView(title);
        
        ListView listView = new ListView(getActivity());

        if (savedInstanceState == null) {
            Log.d("BRIDENO", "Setting listAdapter");
        }
        // The click handler picks the track from this same videos array by the tapped position.
        listView.setAdapter(new LVAMusicViewArrayAdapter(this.getActivity(), videos, width, height));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branches run in order: no player, player idle, same track playing, other
                // track playing. An IllegalStateException from any player call in them is handled
                // by the outer catch.
                try{
                    ImageView iv = (ImageView) view.findViewById(R.id.playingIcon);
                    // First tap: create the player and load the asset through its file descriptor,
                    // with the offset and length that locate the track within it.
                    if (player == null){
                        player = new MediaPlayer();
                        try {
                            trackCurrentlyPlaying = videos[position].getFilename();
                            AssetFileDescriptor descriptor = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);
                            player.reset();
                            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            descriptor.close();
                            player.prepare();
                            player.start();
                            iv.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            Log.d("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
                            e.printStackTrace();
                        }
                    }else if (player.isPlaying() == false){
                        try {
                            trackCurrentlyPlaying = videos[position].getFilename();
                            AssetFileDescriptor descriptor = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);
                            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            descriptor.close();
                            player.prepare();
                            player.start();
                            iv.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            Log.d("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
                        }
                    }else if (trackCurrentlyPlaying.equals(videos[position].getFilename()) == true){
                        player.reset();
                        iv.setVisibility(View.GONE);
                        trackCurrentlyPlaying = "";
                    }else{
                        try {
                            trackCurrentlyPlaying = videos[position].getFilename();
                            AssetFileDescriptor descriptor = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);
                            player.reset();
                            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            descriptor.close();
                            player.prepare();
                            player.start();
                            hideAllPlayingSymbols((ListView) parent);
                            iv.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            Log.d("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
                        }
                    }
                }catch(IllegalStateException ise){
                    try{
                        // Releases the old player, if any, before building a new one and playing
                        // the tapped track.
                        if (player != null){
                            player.release();
                        }
                        player = new MediaPlayer();
                        ImageView iv = (ImageView) view.findViewById(R.id.playingIcon);
                        trackCurrentlyPlaying = videos[position].getFilename();
                        AssetFileDescriptor descriptor = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        descriptor.close();
                        player.prepare();
                        player.start();
                        hideAllPlayingSymbols((ListView) parent);
                        iv.setVisibility(View.VISIBLE);
                    }catch(IOException e) {
                        Log.d("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
                    }
                }
            }

        });
        contentLL.addView(listView);
        mainRL.addView(contentLL);
    }
    
    /**
     * Loops over the rows currently attached to the list only. A NullPointerException from a row
     * without the icon is caught, and the loop continues.
     */
    public void hideAllPlayingSymbols(ListView parent){
        for (int i = 0; i < parent.getChildCount(); i++){
            try{
                ImageView iv = (ImageView) parent.getChildAt(i).findViewById(R.id.playingIcon);
                iv.setVisibility(View.GONE);
            }catch(NullPointerException npex){
            }
        }
    }
    public void processButtonTouch(String videoType){
    }
}
