package com.application.xeropan.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.fa;

public class TabBarViewPagerAdapter extends com.ogaclejapan.smarttablayout.a.a.c_2 {
    /**
     * Position 1 has no constant here.
     */
    public static final int LEARNING_POSITION = 0;
    public static final int PROFILE_POSITION = 2;
    public static final int SHOP_POSITION = 3;

    public TabBarViewPagerAdapter(fa fragmentManager, com.ogaclejapan.smarttablayout.a.a.d_2 pagerItems) {
        super(fragmentManager, pagerItems);
    }

    @Override
    public Fragment getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public int getItemPosition(Object obj) {
        // Returns -2 for every object, and the argument is never read.
        return -2;
    }
}
