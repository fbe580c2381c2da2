/*
 * Hosts a tabbed browse screen with optional Favourites and Watchlist tabs and an always-present
 * Downloads tab. onCreateView builds the tabs and selects the starting one. The ViewPager adapter
 * is created only 200ms after the enter animation ends, and it then wires pager and tabs so that
 * each follows the other. Both steps add entries under the same feature checks in the same order,
 * so a tab index equals its page index. The starting position comes from the arguments and is
 * remapped by getRealPosition to the tabs actually shown.
 */
package com.brideno.browse;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;

public class BrowseFragment extends LVAFragment implements View.OnClickListener {
    /**
     * Argument key for the requested starting tab, counted against the full favourites, watchlist,
     * downloads order.
     */
    private static final String POSITION = "position";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Number of tabs actually shown (1 to 3). It is set in onCreateView before getRealPosition
     * reads it, and later reused as the pager's offscreen page limit.
     */
    private int numberItemTab;

    public static BrowseFragment newInstance(int mDefaultTab) {
        Bundle args = new Bundle();
        args.putInt(POSITION, mDefaultTab);
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // When the superclass supplies no animation, the resource id itself is loaded. With
        // neither, animation stays null and the pager set-up below never runs.
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        // Only entering transitions build the pager; exit animations are returned without a
        // listener.
        if (animation != null && enter) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The Handler is created on the thread that runs the listener, and it runs the
                    // set-up 200ms after the animation finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Left before the delay ran out: the fragment has no child manager.
                            if (!isAdded()) {
                                return;
                            }
                            // Pages live in the child fragment manager, so they belong to this
                            // fragment rather than to the activity.
                            PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
                            if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
                                adapter.add(FavouritesFragment.newInstance(), GetPropertiesApp.getFavoritesLabel());
                            }
                            if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
                                adapter.add(WatchlistFragment.newInstance(), GetPropertiesApp.getWatchlistLabel());
                            }

                            // Downloads is added last and unconditionally, matching the tab built
                            // last in onCreateView.
                            adapter.add(DownloadsFragment.newInstance(), GetPropertiesApp.getDownloadsLabel());

                            viewPager.setAdapter(adapter);
                            // With the limit equal to the page count, every page stays alive while
                            // the user swipes between them.
                            viewPager.setOffscreenPageLimit(numberItemTab);

                            // Uses the same remapped index as the initial tab selection, so pager
                            // and tab strip start on the same entry.
                            int currentItem = getRealPosition();
                            viewPager.setCurrentItem(currentItem);

                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Keeps the tab strip in step when the user swipes between
                                    // pages.
                                    tabLayout.getTabAt(position).select();

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });

                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    int pos = tab.getPosition();
                                    viewPager.setCurrentItem(pos, true);
                                    // Tabs use custom TextViews, so the selected color has to be
                                    // set on the view itself. The unselected callback below
                                    // restores the normal color.
                                    if (tab.getCustomView() != null) {
                                        ((TextView) tab.getCustomView()).setTextColor(getSelectedColorTextTab());
                                    }
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    if (tab != null && tab.getCustomView() != null)
                                        ((TextView) tab.getCustomView()).setTextColor(getNormalTextTab());
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });


                        }
                        //Delay for viewPager
                    }, 200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
        return animation;

    }

    /**
     * Maps the requested index onto the tabs shown by shifting it left by the number of hidden
     * tabs; 0 and a missing bundle both give 0. Example: with Watchlist hidden, numberItemTab is 2
     * and the shift is 1, so request 2 (Downloads) becomes 1. With only Downloads shown, the shift
     * is 2, so request 2 becomes 0.
     */
    private int getRealPosition() {
        if (getArguments() != null) {
            int position = getArguments().getInt(POSITION);
            if (position > 0) {
                // The full layout has three tabs, so this difference is the count of hidden ones.
                int tail = 3 - numberItemTab;
                int fix = getArguments().getInt(POSITION) - tail;
                return fix;
            }
            return position;
        } else {
            return 0;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Counts the optional tabs added. Downloads is always added, hence the +1 below.
        int count = 0;
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTextView(GetPropertiesApp.getFavoritesLabel())));
            count++;
        }
        if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTextView(GetPropertiesApp.getWatchlistLabel())));
            count++;
        }
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTextView(GetPropertiesApp.getDownloadsLabel())));
        numberItemTab = count + 1;

        // Reads numberItemTab, so this call must stay after the tab count is known.
        int positionTabLayout = getRealPosition();
        // The remapped index must fall within the tabs shown; otherwise getTabAt returns null and
        // select throws.
        tabLayout.getTabAt(positionTabLayout).select();
        ((TextView) tabLayout.getTabAt(positionTabLayout).getCustomView()).setTextColor(getSelectedColorTextTab());
        tabLayout.getTabAt(positionTabLayout);
        // The view found by this id gets the header background so it blends with the tab strip.
        View tapShow = view.findViewById(com.facebook.react.R.id.content);
        //Setup style
        tabLayout.setSelectedTabIndicatorColor(GetPropertiesApp.getHighlightHEX());
        // setupView replaces these text colors, because it runs from onViewCreated after this
        // method returns.
        tabLayout.setTabTextColors(getNormalTextTab(), getSelectedColorTextTab());
        tabLayout.setBackgroundColor(getBackgroundColorHeaderBrowse());
        tapShow.setBackgroundColor(getBackgroundColorHeaderBrowse());
        return view;
    }

    private TextView createTextView(String title) {
        TextView tv = new TextView(getContext());
        tv.setTypeface(LVATabUtilities.getCustomFont1());
        tv.setTextColor(getNormalTextTab());
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);

    }

    private void setupView(View view) {
        // Both states use the normal color here. The selected-tab color comes from the custom
        // views, set in onCreateView and in the tab listener.
        tabLayout.setTabTextColors(getNormalTextTab(), getNormalTextTab());
        tabLayout.setBackgroundColor(getBackgroundColorHeaderBrowse());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The tab strip is the TabLayout's first child. Each pass applies the same divider: a
            // 5px by 1px line in the separator color between tabs, with 50px of divider padding.
            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(GetPropertiesApp.getLindSeparate());
            drawable.setSize(5, 1);
            linearLayout.setDividerPadding(50);
            linearLayout.setDividerDrawable(drawable);
        }
        ImageView v = (ImageView) view.findViewById(R.id.browse_back);
        v.setBackgroundColor(getBackgroundColorHeaderBrowse());
        v.setOnClickListener(this);
        v.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more));
        v.setColorFilter(GetPropertiesApp.getTextNormal());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.browse_back:
                // The collapse is handed to the activity's back handling rather than to the
                // full-screen navigator.
                getActivity().onBackPressed();
                break;
        }
    }

    @ColorInt
    private int getSelectedColorTextTab() {
        return GetPropertiesApp.getHighlightHEX();
    }

    @ColorInt
    private int getNormalTextTab() {
        // Dark themes get white tab text; light themes get a mid grey.
        return GetPropertiesApp.isDark ? Color.WHITE : Color.parseColor("#555555");
    }

    @ColorInt
    private int getBackgroundColorHeaderBrowse() {
        // Header background: near-black in the dark theme, white otherwise.
        return GetPropertiesApp.isDark ? Color.parseColor("#141414") : Color.WHITE;
    }
}
