/*
 * Shows a full-screen white layout with an indeterminate spinner centred in it, built in code
 * rather than inflated. Both views are created with the shared LVATabUtilities.context, and the
 * inflater and container arguments are not used.
 */
package com.brideno.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LVALoadingIconFragment extends LVAFragment {

    private RelativeLayout loadingIconRL;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loadingIconRL = new RelativeLayout(LVATabUtilities.context);

        loadingIconRL.setId(this.getId());

        loadingIconRL.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadingIconRL.setBackgroundColor(Color.WHITE);

        progressBar = new ProgressBar(LVATabUtilities.context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setLayoutParams(params);

        progressBar.setIndeterminate(true);
        int indeterminateDrawableId = R.drawable.white_indeterminate_loading_icon;

        progressBar.setIndeterminateDrawable(getResources().getDrawable(indeterminateDrawableId));

        // The spinner gets the fixed id LVAConstants.PROGRESS_BAR, so it can be found by that id.
        progressBar.setId(LVAConstants.PROGRESS_BAR);
        // Bottom padding equal to the tab bar height makes the spinner view taller. While the view
        // stays centred, the drawn spinner sits higher by half that height.
        progressBar.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

        loadingIconRL.addView(progressBar);


        return loadingIconRL;
    }
}
