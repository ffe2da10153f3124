/*
 * Shows a titled screen that hosts a friends fragment without its header, and refreshes that
 * fragment whenever the activity comes back to the foreground after being stopped. init runs once
 * views are bound, and onStop sets a flag that the next onStart clears.
 */
package com.application.xeropan;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.profile.fragment.UxFriendsFragment;
import com.application.xeropan.profile.fragment.UxFriendsFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_friends_activities)
public class FriendActivitiesActivity extends XActivity {
    @ViewById
    protected FrameLayout notificationsContainer;
    @FragmentById
    protected TitleBar titleBar;
    private UxFriendsFragment notificationFragment;
    private boolean needToRefresh;

    @AfterViews
    protected void init() {
        titleBar.init(this, getResources().getString(R.string.friends_activities_title));
        titleBar.setBackIcon(R.drawable.bezaras);
        notificationFragment = UxFriendsFragment_.builder().hasHeader(false).fromFriendsActivitiesActivity(true).build();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace, unlike add, leaves only this fragment in the container.
        fragmentTransaction.replace(notificationsContainer.getId(), notificationFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is false on the first start, so the new fragment is not refreshed before it is
        // shown; each later start refreshes once.
        if (needToRefresh) {
            needToRefresh = false;
            notificationFragment.refreshNotifications();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        needToRefresh = true;
    }
}
