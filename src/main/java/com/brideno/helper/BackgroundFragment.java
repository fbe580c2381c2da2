package com.brideno.helper;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;

/**
 * A dimmed backdrop pushed into a tab under a purchase screen; it takes the touches meant for the
 * tab below. Full screen, it also hides the tab bar while it is shown.
 */
public class BackgroundFragment extends LVAFragment {

    private boolean fullScreen;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.parseColor("#99000000"));
        view.setClickable(true);
        if (fullScreen) {
            LVATabUtilities.mainActivity.hideOrShowSlidingTab(false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fullScreen) {
            LVATabUtilities.mainActivity.hideOrShowSlidingTab(true);
        }
    }
}
