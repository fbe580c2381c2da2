/*
 * Backs a view pager with two parallel lists filled by add: the page fragment and its tab title
 * sit at the same index. MAX_ITEM only sets the starting capacity of both lists. Pages are shown
 * in the order they were added.
 */
package com.brideno.browse;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brideno.core.LVAFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {
    public static final int MAX_ITEM = 3;
    List<Fragment> fragments = new ArrayList<>(MAX_ITEM);
    List<String> titles = new ArrayList<>(MAX_ITEM);

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below the number of added pages, or the list throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adding to both lists in one call keeps fragments and titles the same length, which
     * getPageTitle depends on.
     */
    public void add(LVAFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
