package com.brideno.refactor.navigator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Horizontal strip of tab views, one per pager page up to a display limit, with an optional "MORE"
 * tab. The selected tab is tinted and scrolled into view.
 */
public class LVASlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;
    private final SlidingTabStrip mTabStrip;
    private int mTitleOffset;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private SparseArray<String> mContentDescriptions = new SparseArray<String>();
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public LVASlidingTabLayout(Context context) {
        this(context, null);
    }

    public LVASlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVASlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Color.parseColor throws IllegalArgumentException if TabBarColourHEX is malformed, so a
        // bad property fails construction.
        setBackgroundColor(Color.parseColor(LVATabUtilities.getPropertyTabAppDefault("TabBarColourHEX",LVATabUtilities.appProperties,"#FFFFFF")));
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Converts the 24dp title offset to pixels, truncating. At density 2.0 this gives 48px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple cutomisation then you can use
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
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color as an array lets you define a solid color, providing
     * more than one creates a multi-color indicator.
     *
     * @param colors an array of colors for the tab indicator
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link LVASlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Stores the ids of a custom layout for the tab views.
     *
     * @param layoutResId Layout id of the tab view
     * @param textViewId id of the {@link TextView} in the tab view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first keeps repeated calls from stacking duplicate tabs. With a null pager the
        // strip is simply left empty.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces whatever listener the pager had. Outside listeners must go through
            // setOnPageChangeListener so they are forwarded.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();
        int numberOfTabs = 0;

        // The tab count depends on the number of fragments. If it is at or below the limit,
        // every fragment gets a tab. Otherwise limit-1 tabs are added plus MORE. With a limit of
        // 5 and 6 fragments, that is 4 tabs plus MORE.
        if(TabLayoutNavigator.fragments.length <= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() ) // Limit the number of displayed tab icons
            numberOfTabs = TabLayoutNavigator.fragments.length;
        else
            numberOfTabs = LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1;

        for (int i = 0; i < numberOfTabs; i++) {

            LinearLayout tabView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, mTabStrip, false);
            Log.d("BRIDENO",  "Tab Image - " + LVATabUtilities.getAppProperty("Tab"+i+"Image") );

            // An icon is shown only if Tab{i}Image is set and ShowTabImagesOnAndroid is absent or
            // exactly "True" (case-sensitive).
            if(LVATabUtilities.getAppProperty("Tab"+i+"Image") != null && (LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid")== null ||  LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid").equals("True")))
            {
                ImageView imageView = (ImageView)tabView.findViewById(R.id.tabIcon);

                try
                {
                    // The part before the first dot is used as the drawable name, so "home.png"
                    // looks up "home". Failures are only printed, and the grey filter below is
                    // still applied.
                    Glide.with(LVATabUtilities.context).load(getResources().getIdentifier(LVATabUtilities.getAppProperty("Tab"+i+"Image").split("\\.")[0], "drawable",getContext().getPackageName())).fitCenter().into(imageView);


                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                imageView.setColorFilter(Color.parseColor("#999999"));
            }
            TextView textView = (TextView)tabView.findViewById(R.id.tabLabel);
            // Tab{i}Name must be present, or toUpperCase throws NullPointerException.
            textView.setText(""+LVATabUtilities.getAppProperty("Tab"+i+"Name").toUpperCase());

            textView.setTypeface(LVATabUtilities.getCustomFont1());

            tabView.setOnClickListener(tabClickListener);

            mTabStrip.addView(tabView);
        }


        // MORE is added last, so its child index equals numberOfTabs. A click selects that pager
        // index.
        if(TabLayoutNavigator.fragments.length > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() ) // Add the 'More' icon
        {

            LinearLayout tabView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, mTabStrip, false);
            Log.d("BRIDENO",  "Show overflow symbol");

            if( (LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid")== null ||  LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid").equals("True")))
            {
                ImageView imageView = (ImageView)tabView.findViewById(R.id.tabIcon);
                try
                {
                    // If the overflow drawable cannot be resolved, the exception is only printed
                    // and the tab keeps just its label.
                    imageView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("ic_action_overflow", "drawable",getContext().getPackageName())));
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                imageView.setColorFilter(Color.parseColor("#999999"));
            }

            TextView textView = (TextView)tabView.findViewById(R.id.tabLabel);
            textView.setText("MORE");
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }
    }

    /**
     * Sets the content description for i'th Tab.
     */
    public void setContentDescription(int i, String desc) {
        mContentDescriptions.put(i, desc);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Tints and scrolls to the first tab once attached, before any page event arrives.
            scrollToTab(0, 0);
        }
    }

    /**
     * Out-of-range indexes are ignored. This also sets LVATabUtilities.currentViewProperties for
     * the tab as a side effect.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }


        // Tint the selected tab and fade out all the others
        LVATabUtilities.currentViewProperties = LVATabUtilities.getTabProperties(tabIndex,-1,-1);

        for(int childId = 0; childId < tabStripChildCount; childId++) {
            View selectedChild = mTabStrip.getChildAt(childId);
            TextView textView = (TextView)selectedChild.findViewById(R.id.tabLabel);
            ImageView imageView = (ImageView)selectedChild.findViewById(R.id.tabIcon);
            if (childId == tabIndex) {
                // The selected tab uses TabBarTintHEX from that tab's properties, defaulting to
                // #1E1E1E. All other tabs are grey #999999.
                textView.setTextColor(Color.parseColor(LVATabUtilities.getPropertyTabAppDefault("TabBarTintHEX",LVATabUtilities.currentViewProperties,"#1E1E1E")));
                imageView.setColorFilter(Color.parseColor(LVATabUtilities.getPropertyTabAppDefault("TabBarTintHEX",LVATabUtilities.currentViewProperties,"#1E1E1E")));
            }
            else
            {
                textView.setTextColor(Color.parseColor("#999999"));
                imageView.setColorFilter(Color.parseColor("#999999"));
            }
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);


        if (selectedChild != null) {

            // With a tab left of 300px, an offset of 0 and a title offset of 48, this scrolls to
            // 252. The first tab at rest scrolls to exactly its left edge.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            // positionOffset is the fraction in [0,1) toward the next page. At 0.5 over a 200px
            // tab, extraOffset is 100px.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;

            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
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
            // While dragging or settling, onPageScrolled already moves the strip, so scrolling is
            // done here only when idle.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            // Positions beyond the strip leave no child selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            Log.d("BRIDENO", "Attempting to remove OverflowTab");
            // Any open overflow or sign-in fragment is removed first so the selected pager page is
            // visible.
            LVAFragment overflowTabList = FullScreenNavigator.findFragmentByTag("OverflowTab");

            if(overflowTabList!=null)
            {
                Log.d("BRIDENO", "Removing OverflowTab!");
                FullScreenNavigator.removeFragment(overflowTabList);

            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    scrollToTab(i, 0);
                    return;
                }
            }
        }
    }

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer extends SlidingTabLayout.TabColorizer {

        /**
         * @param position the position of the tab
         *
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

    }
}
