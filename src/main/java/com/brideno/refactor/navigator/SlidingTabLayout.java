package com.brideno.refactor.navigator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.refactor.handler.ChangingTabOnTheTopInsideTabLayoutListener;

/**
 * Horizontal scroll view wrapping one SlidingTabStrip of tab views kept in step with a ViewPager.
 * The tab index is the child's position in the strip, and it matches the index into
 * TabLayoutNavigator.fragments.
 */
public class SlidingTabLayout extends HorizontalScrollView {
  
    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position}
         *         is selected.
         */
        int getIndicatorColor(int position);

    }

    /**
     * Set while the More tab slot (index max - 1) is selected. The next selection of any other
     * page clears it and pops the More tab's stack back to its root.
     */
    private boolean isPopToRootMoreTab = false;

    private static final int TITLE_OFFSET_DIPS = 24;

    private int mTitleOffset;

    private int mTabViewLayoutId;

    private int mTabViewTextViewId;

    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private SparseArray<String> mContentDescriptions = new SparseArray<String>();
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The property holds the colour without its leading '#', so "1A1A1A" becomes "#1A1A1A". A
        // value Color.parseColor cannot read throws from this constructor.
        String tabBarBackgroundColorHEX = LVATabUtilities.appProperties.get("TabBarBackgroundHEX");
        if(tabBarBackgroundColorHEX!=null){ tabBarBackgroundColorHEX = "#"+tabBarBackgroundColorHEX;
            setBackgroundColor(Color.parseColor(tabBarBackgroundColorHEX));
        }
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        // At density 2.0 this is 24 * 2.0 = 48 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);

        // Add the tab strip, making sure we're not being stretched to fill
        // the entire width
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors
     * are treated as a circular array. Providing one color will mean that all
     * tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the {@link android.support.v4.view.ViewPager.OnPageChangeListener}. When using
     * {@link SlidingTabLayout} you are required to set any
     * {@link android.support.v4.view.ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Listeners must be passed here because setViewPager installs its own listener on the
        // pager, which forwards every callback to this one.
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the
     * pager content (number of tabs and tab titles) does not change after this
     * call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears old tabs so that calling this again rebuilds the strip instead of appending to
        // it. A null pager leaves the strip empty.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener already set directly on the pager.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * Inflates one tab per main tab, plus a "More" tab when there are more
     * tabs than can be displayed along the bottom.
     */
    private void populateTabStrip() {
        mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();
        // With a maximum of 5, seven fragments give 4 regular tabs plus a More tab, which is 5
        // children. Five fragments give 5 tabs and no More tab. mainTabs must have at least this
        // many entries.
        int numberOfTabsToDisplay = TabLayoutNavigator.fragments.length<=LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() ? TabLayoutNavigator.fragments.length:(LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()-1);
        for (int i = 0; i < numberOfTabsToDisplay; i++) {
            RelativeLayout tabTaRelativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, mTabStrip, false);
            ImageView itabIcon = (ImageView)tabTaRelativeLayout.findViewById(R.id.tabIcon);
            // The tab's icon file name is appended to a fixed base URL, and Glide fills the
            // ImageView asynchronously.
            String mURL = "http://icons-cdn.example/images/icons/"+LVATabUtilities.mainTabs.get(i).getIcon();
            Glide.with(LVATabUtilities.context).load(mURL)  // add your image url
            .fitCenter()
            .into(itabIcon);
            // default tint for an unselected tab icon
            int tint = Color.parseColor("#999999");
            // Every tab starts grey; scrollToTab recolours the selected one later.
            itabIcon.setColorFilter(tint);
            TextView tabTitleTextView = (TextView)tabTaRelativeLayout.findViewById(R.id.tabLabel);
            // Tabs from this data source are text only: the icon is removed from layout and the
            // label gets 10dp of vertical padding instead.
            if(LVATabUtilities.mainTabs.get(i).getDataSource().equals("Pivotshare")) {
                tabTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                itabIcon.setVisibility(View.GONE);
                tabTitleTextView.setPadding(tabTitleTextView.getPaddingLeft(), LVATabUtilities.dpToPx(10), tabTitleTextView.getPaddingRight(), LVATabUtilities.dpToPx(10));
            }
            tabTitleTextView.setText(""+ LVATabUtilities.mainTabs.get(i).getName().toUpperCase());
            // forcing to use default font
            tabTitleTextView.setTypeface(LVATabUtilities.getDefaultFont());
            // One listener serves all tabs; it finds the clicked tab by identity among the strip's
            // children.
            tabTaRelativeLayout.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabTaRelativeLayout);

            //Hide or not the lineTab
            if(i<numberOfTabsToDisplay) {
                // For these text-only tabs, the divider line is hidden on the last regular tab and
                // shown on the others. Other tabs keep the layout's default.
                if (LVATabUtilities.mainTabs.get(i).getDataSource().equals("Pivotshare")) {
                    if(i == numberOfTabsToDisplay-1){
                        View lineTab = tabTaRelativeLayout.findViewById(R.id.lineTab);
                        lineTab.setVisibility(View.GONE);
                    }else{
                        View lineTab = tabTaRelativeLayout.findViewById(R.id.lineTab);
                        lineTab.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The More tab takes index max - 1, the same index onPageSelected treats as the More slot.
        if(TabLayoutNavigator.fragments.length > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()){
            RelativeLayout tabTaRelativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, mTabStrip, false);
            ImageView itabIcon = (ImageView)tabTaRelativeLayout.findViewById(R.id.tabIcon);
            // use the overflow drawable for the More tab
            itabIcon.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("ic_action_overflow", "drawable", getContext().getPackageName())));
            //Set color to overflow
            int tint;
            tint = Color.parseColor("#999999");
            itabIcon.setColorFilter(tint);
            TextView tabTitleTextView = (TextView)tabTaRelativeLayout.findViewById(R.id.tabLabel);
            //use localized title
            tabTitleTextView.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.more_label)));
            tabTaRelativeLayout.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabTaRelativeLayout);
        }

        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            String desc = mContentDescriptions.get(i);
            if (desc != null) {
                mTabStrip.getChildAt(i).setContentDescription(desc);
            }
        }

    }

    public void setContentDescription(int i, String desc) {
        mContentDescriptions.put(i, desc);
        View tabView = mTabStrip.getChildAt(i);
        if (tabView != null) {
            tabView.setContentDescription(desc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Colours the pager's current tab and scrolls to it once the view is attached, but only
        // after a pager has been set.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Recolours every tab for tabIndex and scrolls so that tab is visible. positionOffset is in
     * pixels past the tab's left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        // set the tab icon and tab label color of the selected tab
        int tabStripChildCount = mTabStrip.getChildCount();
        // Positions with no tab view are ignored, including every call made before the strip is
        // populated.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        // properties of the tab being scrolled to
        LVATabUtilities.currentViewProperties = LVATabUtilities.getTabProperties(tabIndex,-1,-1);

        for (int i = 0; i < tabStripChildCount; i++) {
            View selectedChild = mTabStrip.getChildAt(i);
            TextView tabTitleTextView = (TextView)selectedChild.findViewById(R.id.tabLabel);
            ImageView tabIconImageView = (ImageView)selectedChild.findViewById(R.id.tabIcon);
            String hexT;
            // The selected tab gets the TabBarTintHEX colour only when that property is set;
            // otherwise it stays grey like the rest.
            if(i==tabIndex && LVATabUtilities.appProperties.get("TabBarTintHEX")!=null){
                //the scrolled to tab
                hexT = "#" + LVATabUtilities.appProperties.get("TabBarTintHEX");
                int tint = Color.parseColor(hexT);
                tabTitleTextView.setTextColor(tint);
                tabIconImageView.setColorFilter(tint);
            }else{
                //set default color for unselected tab
                int tint = Color.parseColor("#999999");
                tabTitleTextView.setTextColor(tint);
                tabIconImageView.setColorFilter(tint);
                //pivotshare data source uses a font color depending on the color scheme
                if(LVATabUtilities.getDataSource().equals("Pivotshare")) {
                    int textFontColor =  "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.parseColor("#F2F2F2") : Color.BLACK;
                    tabTitleTextView.setTextColor(textFontColor);
                }
            }
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls flush to its left edge. Any other position leaves
            // mTitleOffset of the previous tab visible, e.g. left 300 with offset 48 gives
            // scrollTo(252).
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure
                // we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }


    /**
     * Drives the strip indicator and the scroll from pager events, then forwards each event to the
     * external listener.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Converts the fractional offset to pixels of the current tab, e.g. 0.5 * 200 px wide
            // = 100 px.
            int extraOffset = (selectedTitle != null)
                ? (int) (positionOffset * selectedTitle.getWidth())
                : 0;
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled has already moved the strip. Only a jump
            // made while idle needs the update here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // mark only the selected tab as selected
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View child = mTabStrip.getChildAt(i);
                child.setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }

            // CHANGE FRAGMENT
            if (position == LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1) {
                isPopToRootMoreTab = true;
            } else if (isPopToRootMoreTab) {
                isPopToRootMoreTab = false;
                TabLayoutNavigator.popToRootMoreTab();
            }
            // getTheTopFragment reads the pager's current item, which is expected to equal
            // position by now.
            Fragment topFragmentCurrentTab = TabLayoutNavigator.getTheTopFragment();
            if (topFragmentCurrentTab instanceof LVAFragment) {
                ChangingTabOnTheTopInsideTabLayoutListener.onSelectedTab((LVAFragment) topFragmentCurrentTab);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    scrollToTab(i, 0);
                    return;
                }
            }
        }
    }
}
