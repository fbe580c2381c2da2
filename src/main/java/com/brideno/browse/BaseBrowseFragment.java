/*
 * Base for the browse tabs. Subclasses supply a layout, an HTML empty-state message and an icon;
 * this class inflates the layout over the separator color and fills the empty-state views when a
 * list has nothing to show. A static helper opens the video detail screen full screen.
 */
package com.brideno.browse;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;

abstract public class BaseBrowseFragment extends LVAFragment {
    public static final String OPEN_DETAIL_VIDEO_FROM_BROWSE_SCREEN_FLAG = "open_detail_video_from_browse_screen";
    public static final String BROWSE_ACTION = "watchlist";

    /**
     * Root view from the last onCreateView, kept so subclasses can reach it after inflation.
     */
    protected View contentView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayout(), container, false);
        contentView.setBackgroundColor(GetPropertiesApp.getLindSeparate());

        return contentView;
    }


    /**
     * The given view must contain text_no_video and image_body. The message is parsed as HTML. The
     * icon is tinted with the normal text color and framed by a transparent oval with a 15px ring
     * in that same color.
     */
    public void showNoVideo(View view) {
        Log.d("VolleyRepository", "showNoVideo: ");
        TextView noContainer = (TextView) view.findViewById(R.id.text_no_video);
        noContainer.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        noContainer.setText(Html.fromHtml(getTextNoVideo()));
        noContainer.setTextColor(GetPropertiesApp.getTextNormal());
        noContainer.setTypeface(LVATabUtilities.getCustomFont1());

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(15, GetPropertiesApp.getTextNormal());
        shape.setShape(GradientDrawable.OVAL);

        ImageView img = (ImageView) view.findViewById(R.id.image_body);
        img.setColorFilter(GetPropertiesApp.getTextNormal());
        img.setBackground(shape);

        img.setImageDrawable(getResources().getDrawable(getDrawable()));

    }

    /**
     * showNoVideo parses the returned string as HTML, so markup in it is rendered.
     */
    protected abstract String getTextNoVideo();

    @DrawableRes
    protected abstract int getDrawable();

    @LayoutRes
    protected abstract int getLayout();

    /**
     * The boolean flag in the arguments tells the detail screen it was opened from browse. The
     * screen is pushed under the tag DetailsScreen.
     */
    public static void goToDetailVideo(String videoId, Tab tab) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(OPEN_DETAIL_VIDEO_FROM_BROWSE_SCREEN_FLAG, true);
        VideoDetailScreen2 videoDetailScreen = new VideoDetailScreen2();
        videoDetailScreen.setArguments(bundle);
        videoDetailScreen.setVideoId(videoId);
        FullScreenNavigator.open(videoDetailScreen, "DetailsScreen");
    }

}
