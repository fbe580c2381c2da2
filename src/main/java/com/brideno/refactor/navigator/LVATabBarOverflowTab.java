/*
 * Fragment that lists, in a full-screen white ListView, the tabs beyond the bottom bar's limit,
 * and opens the picked one through TabLayoutNavigator under the tag "OverflowTab". onCreateView
 * builds the frame and the list and wires the item click handler. The handler maps each row index
 * to an entry of TabLayoutNavigator.fragments. For a signed-out user, a tab locked until sign-in
 * opens the sign-in screen instead.
 */
package com.brideno.refactor.navigator;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brideno.core.AboutTab;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabBarOverflowTabAdapter;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.purchase_screen.SignInScreen;
import com.brideno.helper.CheckoutApp;

/**
 * Provides a Listview to display the remaining tabs that exceed the maximum limit to display on the bottom tab layout
 */
public class LVATabBarOverflowTab extends LVAFragment {
    ListView listView;



    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, Bundle savedInstanceState)
    {

        Log.d("BRIDENO","LVATabBarOverflowTab onCreateView");
        int screenwidth = LVATabUtilities.context.getResources().getDisplayMetrics().widthPixels;


        FrameLayout parent = new FrameLayout(LVATabUtilities.context);
        parent.setId(R.id.id_more_tab);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        parent.setBackgroundColor(Color.WHITE);

        listView = new ListView(LVATabUtilities.context);
        FrameLayout.LayoutParams listViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(listViewLayoutParams);

        listView.setAdapter(new LVATabBarOverflowTabAdapter(getActivity()));

        StateListDrawable listItemSelectorDrawable =  new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the pressed tint must be added
        // before the wildcard; otherwise the wildcard would also catch pressed rows and they would
        // stay transparent.
        listItemSelectorDrawable.addState(new int[]{android.R.attr.state_pressed},new ColorDrawable(Color.parseColor("#111E1E1E")));

        listItemSelectorDrawable.addState(StateSet.WILD_CARD,new ColorDrawable(Color.TRANSPARENT));
        listView.setSelector(listItemSelectorDrawable);
        // Add a Divider Line

        listView.setDivider(getResources().getDrawable(R.drawable.recyclerview_divider));
        listView.setDividerHeight(1);
        listView.setFooterDividersEnabled ( true );
        // The density is truncated to an int before scaling, so a density of 1.5 gives 20 and 10
        // pixel padding, and 2.75 gives 40 and 20.
        int screenDensity = (int)LVATabUtilities.getScreenDensity();
        listView.setPadding(screenDensity * 20,screenDensity * 10,screenDensity * 20,screenDensity * 10);

        // Open the tab that was picked from the overflow list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView,int index,
                                    long id) {

                Log.e("BRIDENO","Clicked " + index + "!");

                try
                {
                    // Row index is offset by the bottom-bar limit: with a limit of 5, row 0 opens
                    // fragments[5] and row 1 opens fragments[6]. An index past the end of the
                    // array throws, and the catch below handles it.
                    Fragment fragment = TabLayoutNavigator.fragments[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() + index];

                    if(fragment instanceof LVAFragment)
                    {
                        String tabId = ((LVAFragment)fragment).getTabId();
                        // A locked tab for a signed-out user opens the sign-in screen under the
                        // same "OverflowTab" tag. The early return keeps the tab itself from
                        // opening.
                        if(isShowLoginScreen(tabId))
                        {
                            LVAFragment fragmentSignIn = SignInScreen.newInstanceBackToPreviousScreenWhenSuccessApiWithoutBlurBackground();
                            fragmentSignIn.setParent(false);
                            TabLayoutNavigator.add(fragmentSignIn, "OverflowTab");
                            return;
                        }
                    }

                    // AboutTab is tested before the general LVAFragment branch, so it gets a
                    // bottom margin and setParent(false), while every other LVAFragment gets
                    // setParent(true).
                    if(fragment instanceof AboutTab )
                    {
                        ((AboutTab)fragment).setBottomMargin(true);
                        ((AboutTab)fragment).setParent(false);
                        TabLayoutNavigator.add(fragment, "OverflowTab");
                    }
                    else
                    {
                        if(fragment instanceof LVAFragment )
                            ((LVAFragment)fragment).setParent(true);

                        TabLayoutNavigator.add(fragment, "OverflowTab");
                    }
                }
                catch(Exception e)
                {
                    // Any failure, such as a bad index or a failing add, is only printed, so the
                    // click then has no visible effect.
                    e.printStackTrace();
                }
            }
        });

        parent.addView(listView);
        return parent;

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("BRIDENO","LVATabBarOverflowTab Config Changed!");
        // On a configuration change the navigator's current fragment is refreshed rather than this
        // list.
        TabLayoutNavigator.refreshFragment(TabLayoutNavigator.getCurrentFragment());
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The login container is hidden each time the hint changes, whether the fragment becomes
        // visible or hidden. This needs mainActivity to be set and to contain that view.
        LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.GONE);
    }

    /**
     * Returns true only for a signed-out user when the tab id is found, its main-tab flag is "1"
     * and its LockedUntilSignIn property is "1". An unknown id or missing properties gives false.
     */
    public boolean isShowLoginScreen(String tabId) {

        if (!CheckoutApp.loggedIn()) {

            Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
            if (tab!= null && tab.getIsMainTab().equals("1") && tab.getProperties() != null && tab.getProperties().get("LockedUntilSignIn") != null && ((String)tab.getProperties().get("LockedUntilSignIn")).equals("1")) {

                return true;
            }
        }
        return false;
    }
}
