/*
 * Feeds a fixed array of fragments to a ViewPager, showing no more pages than the bottom tab icon
 * limit allows.
 */
package com.brideno.refactor.navigator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brideno.core.LVAConstants;

public class LVAPagerAdapter extends FragmentPagerAdapter {

    Fragment[] fragments;
    public FragmentManager fragmentManager;

    public LVAPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public LVAPagerAdapter(FragmentManager fm, Fragment[] fragments) {

        super(fm);
        this.fragments = fragments;

        this.fragmentManager = fm;
    }

    @Override
    public int getCount() {
        // With 7 fragments and a limit of 5, only positions 0 to 4 are paged.
        return Math.min(fragments.length, LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Matches by identity; returning POSITION_NONE makes the pager drop a fragment that is no
        // longer in the array when notifyDataSetChanged runs.
        Fragment f = (Fragment) object;
        for (int i = 0; i < fragments.length; i++) {
            if (f == fragments[i]) return i;
        }

        return POSITION_NONE;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

}
