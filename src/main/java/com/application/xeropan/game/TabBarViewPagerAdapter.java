/*
 * Supplies the tab bar's ViewPager pages from FragmentPagerItems and names fixed indices for the
 * learning, profile and shop tabs.
 */
package com.application.xeropan.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class TabBarViewPagerAdapter extends FragmentPagerItemAdapter {
    public static final int LEARNING_POSITION = 0;
    public static final int PROFILE_POSITION = 2;
    public static final int SHOP_POSITION = 3;

    public TabBarViewPagerAdapter(FragmentManager fragmentManager, FragmentPagerItems pagerItems) {
        super(fragmentManager, pagerItems);
    }

    @Override
    public Fragment getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public int getItemPosition(Object obj) {
        // -2 is PagerAdapter.POSITION_NONE, so on every notifyDataSetChanged the ViewPager treats
        // each item as gone and rebuilds it instead of keeping the existing page.
        return -2;
    }
}
