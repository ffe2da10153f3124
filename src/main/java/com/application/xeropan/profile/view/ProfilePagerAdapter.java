package com.application.xeropan.profile.view;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

/**
 * The profile tabs' adapter: one fragment per FragmentPagerItems entry, titles from the items.
 * getPage(int) returns the page's live fragment, or null while that page is not instantiated.
 */
public class ProfilePagerAdapter extends FragmentStatePagerItemAdapter {

    public ProfilePagerAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        super(fragmentManager, pages);
    }
}
