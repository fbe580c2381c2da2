/*
 * Fragment that lists the videos matching a filter. The caller passes video ids through
 * newInstance, and onCreateView reads them back from the arguments. onViewCreated builds the
 * header with its back button, result count and colors. onStart looks the ids up in
 * LVATabUtilities.vidAppVideos, sorts the found videos, and gives them to a new
 * FilterResultsAdapter on a vertical list. The layout comes from BaseFragment through getLayout.
 */
package com.brideno.refactor.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.FilterResultsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowListVideosFilterFragment extends BaseFragment {
    /**
     * Video ids from the arguments, kept in the order given; onStart turns them into Video
     * objects.
     */
    private List<String> videos;
    private LinearLayout linearLayout;
    private RecyclerView recyclerVideo;
    /**
     * The {@link Tab} this fragment is presenting.
     */
    private Tab tab;

    private FilterResultsAdapter adapter;

    public static ShowListVideosFilterFragment newInstance(ArrayList<String> videos) {
        Bundle args = new Bundle();
        // A null list is stored as an empty one, so the arguments always carry the "videos" key.
        if(videos==null){
            videos=new ArrayList<>(0);
        }
        args.putStringArrayList("videos", videos);
        ShowListVideosFilterFragment fragment = new ShowListVideosFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the list starts empty rather than null, so the count and the loop in
        // onStart still work.
        if (getArguments() != null) {
            videos = getArguments().getStringArrayList("videos");
        }else{
            videos=new ArrayList<>(0);
        }
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // R here is the imported com.facebook.react.R; the other ids name com.brideno.core.R in
        // full.
        linearLayout=view.findViewById(R.id.content);
        linearLayout.setBackgroundColor(getBackgroundColorHeaderBrowse());

        recyclerVideo=view.findViewById(com.brideno.core.R.id.list_videos);


        recyclerVideo.setLayoutManager(new LinearLayoutManager(getContext()));
        ImageView back=view.findViewById(com.brideno.core.R.id.browse_back);
        back.setBackgroundColor(getBackgroundColorHeaderBrowse());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null) {
                    getActivity().onBackPressed();
                }
            }
        });
        back.setImageDrawable(view.getResources().getDrawable(com.brideno.core.R.drawable.ic_expand_more));

        back.setColorFilter(GetPropertiesApp.getTextNormal());

        TextView tv = (TextView) view.findViewById(com.brideno.core.R.id.filter_nav_bar_tv);
        if(videos!=null) {
            // Counts ids, not found videos: with three ids the header reads "3 " followed by the
            // localized results text, even if some ids have no Video.
            tv.setText(videos.size()+" "+LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(com.brideno.core.R.string.results_found)));
        }
        // A nav bar color that is set and not white gives the core text color; a missing or white
        // one gives the app's highlight color.
        if(LVATabUtilities.getAppProperty("NavBarBackgroundHEX") != null && !LVATabUtilities.getAppProperty("NavBarBackgroundHEX").equals("FFFFFF")) {
            tv.setTextColor(view.getResources().getColor(com.brideno.core.R.color.text));
        } else {
            tv.setTextColor(Color.parseColor("#"+ LVATabUtilities.appProperties.get("HighlightHEX")));
        }
        tv.setTypeface(LVATabUtilities.getCustomFont1());

    }

    @ColorInt
    private int getBackgroundColorHeaderBrowse(){
        // Dark mode uses a near-black header, otherwise white, for both the content area and the
        // back button.
        if(GetPropertiesApp.isDark){
            return  Color.parseColor("#141414");
        }else{
            return Color.WHITE;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        LayoutInflater inflater=(LayoutInflater)LVATabUtilities.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new Tab and adapter are built on every start and describe the list to the adapter.
        tab=new Tab();
        tab.setName("Filter");
        tab.setIsMainTab("1");
        tab.setTemplateName("Videos (Small Thumbnails)");
        adapter=new FilterResultsAdapter(inflater,tab,3);
        List<Video> videoList=new ArrayList<>(videos.size());
        for(String id:videos){
            // Ids with no matching Video are skipped, so the list can be shorter than the header
            // count.
            Video video=LVATabUtilities.vidAppVideos.get(id);
            if(video!=null){
                videoList.add(video);
            }
        }
        // Sorted by Video's natural ordering, so the ids' order does not decide the display order.
        Collections.sort(videoList);
        adapter.setDataSource(videoList);
        recyclerVideo.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        // The divider's spacing values come from 15 dp converted to pixels for the device.
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(LVATabUtilities.dpToPx(15),0,LVATabUtilities.dpToPx(15),LVATabUtilities.dpToPx(15),LinearLayoutManager.VERTICAL);
        // The list view outlives a stop, so it keeps the divider added at the first start.
        if (recyclerVideo.getItemDecorationCount() == 0) {
            recyclerVideo.addItemDecoration(dividerItemDecoration);
        }
        // The new adapter replaces any set at an earlier start, so each start shows fresh data.
        recyclerVideo.setAdapter(adapter);
    }

    @Override
    protected int getLayout() {
        // Supplies the layout that BaseFragment inflates in onCreateView.
        return com.brideno.core.R.layout.fragment_show_list_videos_filter;
    }
}
