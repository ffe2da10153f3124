package com.application.xeropan.classroom.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * The pages of the classroom hub (assignments, chat, league). getItem hands back the page that is
 * already attached to the pager, so the hub's calls on adapter.getItem(i) reach the fragment on
 * screen; a new page is only created when the pager has none at that position.
 */
public class ClassRoomPagerAdapter extends FragmentPagerItemAdapter {

    public ClassRoomPagerAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        super(fragmentManager, pages);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = getPage(position);
        return page != null ? page : super.getItem(position);
    }
}
