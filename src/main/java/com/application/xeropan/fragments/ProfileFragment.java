/*
 * Shows a user's profile in one of two modes chosen by userId: the own profile (0), with a header
 * fragment and a tabbed pager of progress, friends, league, optional classrooms and notifications
 * pages, or a friend's profile with a single progress page and a follow button. init builds a
 * placeholder pager after view injection, and startBinding later swaps in the real page classes
 * and installs a page listener that binds each page on its first selection and refreshes it after
 * that. Server calls go through webServerService callbacks, and each failure hands a retry dialog
 * to the hosting XActivity. A clickTrap overlay blocks touches while a page loads and is hidden
 * after a delay once a child calls viewBindingFinished or a call fails. The fragment is registered
 * on ServiceBus from onCreate to onDestroy and reacts to login, follow, subscription and classroom
 * events.
 */
package com.application.xeropan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.ProfileFriendActivity;
import com.application.xeropan.ProfileFriendActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.classroom.fragment.MyClassRoomsFragment;
import com.application.xeropan.classroom.fragment.MyClassRoomsFragment_;
import com.application.xeropan.classroom.model.ClassroomItemClickedEvent;
import com.application.xeropan.classroom.model.RefreshMyClassesEvent;
import com.application.xeropan.classroom.model.RefreshUnreadMessagesEvent;
import com.application.xeropan.classroom.model.ShowMyClassRoomsPageEvent;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.FriendFollowEventFromProfile;
import com.application.xeropan.core.event.LoggedInAndUpdateIslandEvent;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ProfileFriendEvent;
import com.application.xeropan.core.event.ProfileInfoOpenedEvent;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.models.dto.FollowDTO;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ProfileFriendsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.ProfileLoginRecommendationController;
import com.application.xeropan.profile.controller.ProfilePageProvider;
import com.application.xeropan.profile.controller.ViewMeasureController;
import com.application.xeropan.profile.fragment.LeagueFragment;
import com.application.xeropan.profile.fragment.LeagueFragment_;
import com.application.xeropan.profile.fragment.MyProgressFragment;
import com.application.xeropan.profile.fragment.MyProgressFragment_;
import com.application.xeropan.profile.fragment.MyProgressLoadingFragment_;
import com.application.xeropan.profile.fragment.UxFriendsFragment;
import com.application.xeropan.profile.fragment.UxFriendsFragment_;
import com.application.xeropan.profile.view.ProfilePagerAdapter;
import com.application.xeropan.profile.view.ProfileViewPager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.ux.dropdown.DropDownHelper;
import com.application.xeropan.ux.dropdown.DropDownHelper_;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_profile_dev)
public class ProfileFragment extends XFragment implements ViewMeasureController, ProfilePageProvider, ProfileLoginRecommendationController {

    private static final int MY_PROGRESS_FRAGMENT_POSITION = 0;
    public static final int STUDENT_GROUP_FRAGMENT_POSITION = 1;
    public static final int LEAGUE_FRAGMENT_POSITION = 2;
    /**
     * Not final and static, so it is shared by every instance: init and startBinding set it to 3
     * when the user has no classroom tab and to 4 when they do, and every notifications lookup
     * reads whichever value was set last.
     */
    public static int NOTIFICATION_FRAGMENT_POSITION = 3;
    /**
     * Equals 3, which is also the notifications index when there is no classroom tab, so code at
     * this index checks membership or the page's type before acting.
     */
    public static final int MY_CLASSES_FRAGMENT_POSITION = 3;
    /**
     * userId value that selects the own-profile mode; any other value is treated as a friend's id.
     */
    private static final int OWN_PROFILE = 0;
    /**
     * Delay in milliseconds before hideClickTrap actually hides the overlay.
     */
    private static final int SWIPE_INIT_DELAY = 500;

    /**
     * Last valid own profile returned by getProfile; the avatar, follow and subscription handlers
     * edit it in place, so they only work after the first successful fetch.
     */
    protected ProfileDTO profile;
    /**
     * The friend's profile as answered; bound to the progress page now or once the pager makes it.
     */
    protected ProfileDTO friendProfile;
    /**
     * Header fragment, created in init only while this is null and placed into profileContainer;
     * onActivityResult passes the three listed request codes to it.
     */
    protected UXProfileResultFragment profileResult;
    /**
     * Captured from the current user's shouldDisplayAuth when the own profile is set up.
     */
    protected boolean initiallyLoggedIn;
    /**
     * Set to true only in the friend branch of init.
     */
    protected boolean isFriendProfile;
    /**
     * 0 shows the own profile; otherwise it is the friend's id used for fetching, following and
     * unfollowing.
     */
    @FragmentArg
    protected int userId;
    /**
     * -1 means no list position was given; follow and unfollow then only broadcast the event and
     * make no server call here.
     */
    @FragmentArg
    protected int friendPositionInList = -1;
    /**
     * With CONTACT_ACTIVITY the server call on follow or unfollow is skipped as well; the value is
     * also passed along in FriendFollowEventFromProfile.
     */
    @FragmentArg
    protected ProfileFriendActivity.OpenFrom openFrom = ProfileFriendActivity.OpenFrom.NOT_LEAGUE;

    /**
     * The friend shown in friend mode; its name and followed state fill the title bar in init, and
     * setNewUserForRefresh replaces it.
     */
    @FragmentArg
    protected UserDTO user;
    /**
     * Title bar child fragment found by id in init; its view is hidden for the own profile.
     */
    TitleBar titleBarFriend;
    /**
     * Tab definitions; init builds placeholder ones and startBinding rebuilds them with the real
     * page classes.
     */
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems pages;
    protected Context context;

    /**
     * The adapter currently set on profileViewPager; onActivityResult and refreshMyResults read
     * pages from it directly instead of from the pager.
     */
    protected ProfilePagerAdapter adapter;

    /**
     * clickTrap is the overlay that enableClickTrap shows and hideClickTrap hides; its empty click
     * handler swallows taps meant for the content under it.
     */
    @ViewById
    protected FrameLayout notchContainer, profileContainer, tabBarContainer, clickTrap;
    @ViewById
    protected ProfileViewPager profileViewPager;
    @ViewById
    protected ConstraintLayout settingsContainer;
    @ViewById
    protected AutofitTextView settingButton;
    @ViewById
    protected ImageView settingArrow;
    @ViewById
    protected CircularProgressView settingsLoading;
    @ViewById
    protected SmartTabLayout smartTabLayout;

    /**
     * Makes startBinding build the pages once; login events, setNewUserForRefresh and
     * setInitFlagsForReloadClassrooms clear it so the next call rebuilds.
     */
    boolean isInitialized = false;

    /**
     * Set by the first LoggedInAndUpdateIslandEvent so further ones do not rerun userLoggedIn;
     * onResume clears it again.
     */
    protected boolean needToRebind = false;

    /**
     * Set by closeLoginRecommendation and cleared by loginFailed.
     */
    boolean isLoginTouchedByUser = false;

    /**
     * The FirstBinded flags mark pages already bound once, so later selections refresh instead of
     * binding; startBinding resets all of them except isMyProgressFirstBinded, which only
     * viewBindingFinished(0) sets.
     */
    boolean isMyProgressFirstBinded = false;
    /**
     * The Selected flags mark a progress or league request still in flight, so repeated tab
     * selections send no duplicate request; every callback of that request clears it.
     */
    boolean isMyProgressSelected = false;
    boolean isStudentGroupFirstBinded = false;
    boolean isLeagueSelected = false;
    boolean isLeagueFirstBinded = false;
    boolean isNotificationsFirstBinded = false;
    boolean isClassroomsFirstBinded = false;
    /**
     * Index stored by the delayed page-selected handler; refreshLayout and the classroom events
     * refresh a page only when it is this one.
     */
    int selectedPage;
    /**
     * Flipped on every page selection that the delayed handler processes.
     */
    boolean tabStyleChangeInProgress;
    /**
     * Set by ProfileInfoOpenedEvent; the next onResume clears it and skips its refresh work.
     */
    boolean refreshNotAllowed = false;
    /**
     * True between showLoading and hideLoading; a second tap on settings while it is true does
     * nothing.
     */
    boolean openSettingsInProgress;
    /**
     * Page that startBinding moves the pager to after rebuilding it; 0 by default.
     */
    int neededPageToSelect;
    /**
     * Saved and restored with the instance state by AndroidAnnotations; -1 before any value is
     * stored.
     */
    @InstanceState
    protected float previousPercentage = -1;

    /**
     * Runs once the views are injected; startBinding, which fills the pages with data, is called
     * separately.
     */
    @AfterViews
    protected void init() {
        // The title bar is a child fragment, so it is looked up through the child fragment
        // manager; both modes set its back icon before choosing a branch.
        titleBarFriend = (TitleBar)getChildFragmentManager().findFragmentById(R.id.titleBarFriend);
        titleBarFriend.setBackIcon(R.drawable.bezaras);
        // Friend mode hides the header, tab bar and settings and uses only the title bar and the
        // pager.
        if (userId != OWN_PROFILE) {
            tabBarContainer.setVisibility(View.GONE);
            profileContainer.setVisibility(View.GONE);
            settingsContainer.setVisibility(View.GONE);
            isFriendProfile = true;
            // An empty title is used when the friend has no name.
            titleBarFriend.init(getActivity(), user.getName() != null ? user.getName() : "");
            titleBarFriend.showFriendButton(user.isFollowed());
            // Both buttons broadcast FriendFollowEventFromProfile first, which also reaches this
            // fragment's onFollowEvent, and then call the server only when a list position is
            // known and the screen was not opened from contacts.
            titleBarFriend.listenToFriendButton(new TitleBar.FriendButtonListener() {
                @Override
                public void addFriendPushed() {
                    ServiceBus.triggerEvent(new FriendFollowEventFromProfile(true, friendPositionInList, userId, openFrom));
                    if (friendPositionInList != -1 && !openFrom.equals(ProfileFriendActivity.OpenFrom.CONTACT_ACTIVITY))
                        addFriend();
                }

                @Override
                public void removeFriendPushed() {
                    ServiceBus.triggerEvent(new FriendFollowEventFromProfile(false, friendPositionInList, userId, openFrom));
                    if (friendPositionInList != -1 && !openFrom.equals(ProfileFriendActivity.OpenFrom.CONTACT_ACTIVITY))
                        removeFriend();
                }
            });
            // Top margin that moves the pager below the friend title bar: the difference of two
            // dimensions minus 5 px, truncated to int; for example 80 px and 50 px give 25 px.
            int statusBarHeight = (int)(getResources().getDimension(R.dimen.ux_title_bar_height) -
                    getResources().getDimension(R.dimen.ux_profile_animation_title_bar_height) - 5);
            ((ViewGroup.MarginLayoutParams)profileViewPager.getLayoutParams()).setMargins(0, statusBarHeight, 0, 0);

            // A single progress page, so the tab strip is hidden and never bound to the pager.
            com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator pagerAdapter = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(getActivity());
            pagerAdapter.add(getResources().getString(R.string.MyProgressFragment_Title), MyProgressFragment_.class);
            pages = pagerAdapter.create();
            adapter = new ProfilePagerAdapter(getChildFragmentManager(), pages);
            profileViewPager.setAdapter(adapter);
            smartTabLayout.setVisibility(View.GONE);

            // The result is bound through bindFriendProfile, either at once when page 0 exists or
            // later from onAttachFragment.
            fetchFriendProfile();
        } else if(userId == OWN_PROFILE) {
            profileViewPager.setSwipeable(true);
            titleBarFriend.getView().setVisibility(View.GONE);

            // Read from the app's current user, which getProfile later replaces with the fetched
            // profile's user.
            initiallyLoggedIn = app.getCurrentUser().shouldDisplayAuth();

            // Only one header is created; commit is asynchronous, so getProfileResultFragment can
            // return null until the transaction has run.
            if (profileResult == null) {
                profileResult = UXProfileResultFragment_.builder().build();
                androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.profileContainer, profileResult);
                transaction.commit();
            }
            // Placeholder layout: a loading page at index 0 and plain Fragments elsewhere, which
            // startBinding replaces with real classes; non-members get 4 tabs with notifications
            // at 3, members get 5 with classrooms at 3 and notifications at 4.
            if(!app.getCurrentUser().isClassroomOrNexusMember()) {
                NOTIFICATION_FRAGMENT_POSITION = 3;
                com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator pagerAdapter = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(getActivity());
                pagerAdapter.add(getResources().getString(R.string.MyProgressFragment_Title), MyProgressLoadingFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.StudentGroupFragment_Title), Fragment.class);
                pagerAdapter.add(getResources().getString(R.string.LeagueFragment_Title), Fragment.class);
                pagerAdapter.add(getResources().getString(R.string.NotificationsFragment_Title), Fragment.class);
                pages = pagerAdapter.create();
            } else {
                NOTIFICATION_FRAGMENT_POSITION = 4;
                com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator pagerAdapter = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(getActivity());
                pagerAdapter.add(getResources().getString(R.string.MyProgressFragment_Title), MyProgressLoadingFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.StudentGroupFragment_Title), Fragment.class);
                pagerAdapter.add(getResources().getString(R.string.LeagueFragment_Title), Fragment.class);
                pagerAdapter.add(getResources().getString(R.string.MyClassRoomsFragment_Title), Fragment.class);
                pagerAdapter.add(getResources().getString(R.string.NotificationsFragment_Title), Fragment.class);
                pages = pagerAdapter.create();
            }
            adapter = new ProfilePagerAdapter(getChildFragmentManager(), pages);
            profileViewPager.setAdapter(adapter);
            // Keeps up to 4 pages on each side alive so switching tabs does not destroy them;
            // startBinding raises this to 5.
            profileViewPager.setOffscreenPageLimit(4);
            smartTabLayout.setViewPager(profileViewPager);

            // One-shot layout listener: it removes itself on the first layout and, on a device
            // with a notch, sets the notch container's height to the notch height.
            notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(notchContainer != null) {
                        notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (UiUtils.hasNotch(getActivity())) {
                            int notchHeight = UiUtils.getNotchHeight(getActivity());
                            ViewGroup.LayoutParams params = notchContainer.getLayoutParams();
                            params.height = notchHeight;
                        }
                    }
                }
            });
        }
        // Runs for both modes; setTabLayoutMargins pads only when both outer tabs exist.
        context = getContext();
        setTabLayoutMargins();
    }

    /**
     * Shared by index 3 for non-members and index 4 for members; it looks the page up with
     * NOTIFICATION_FRAGMENT_POSITION, binds it on the first visit behind the click trap, refreshes
     * it afterwards, and hides the island activity's profile badge.
     */
    private void doOnNotificationsPageSelected(){
        try {
            // Analytics errors are printed and ignored so tracking never stops the page from
            // loading.
            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.TAB_PROFILE.setAction("Notifications"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isNotificationsFirstBinded) {
            isNotificationsFirstBinded = true;
            enableClickTrap();
            ((NotificationsFragment)((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(NOTIFICATION_FRAGMENT_POSITION)).bind();
        } else {
            ((NotificationsFragment)((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(NOTIFICATION_FRAGMENT_POSITION)).refreshNotifications();
        }
        if(getXActivity() instanceof BaseIslandActivity) {
            ((BaseIslandActivity)getXActivity()).setProfileBadgeVisibility(false);
        }
    }

    /**
     * Left empty on purpose: the handler only makes the overlay consume taps while it is visible.
     */
    @Click(R.id.clickTrap)
    public void clickTrap() {

    }

    /**
     * Visible, focusable and clickable together so the overlay catches both touches and focus;
     * hideClickTrap reverses all three.
     */
    private void enableClickTrap() {
        clickTrap.setVisibility(View.VISIBLE);
        clickTrap.setFocusable(true);
        clickTrap.setClickable(true);
    }

    /**
     * Called from onResume: the header is rebound from the current user once a profile exists,
     * then only the selected page is refreshed; progress refetches the whole profile, friends and
     * notifications refresh only after their first bind, and league and classrooms are not
     * touched.
     */
    private void refreshLayout() {
        if(getProfileResultFragment() != null && profile != null) {
            UserDTO user = app.getCurrentUser();
            resetUserOldLevelParams(user);
            getProfileResultFragment().bind(user.buildProfileFragmentVM(), true, true);
        }

        if (selectedPage == MY_PROGRESS_FRAGMENT_POSITION) {
            getProfile();
        }
        if (isStudentGroupFirstBinded && selectedPage == STUDENT_GROUP_FRAGMENT_POSITION) {
            ((UxFriendsFragment)((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(STUDENT_GROUP_FRAGMENT_POSITION)).refresh();
        }
        if (isNotificationsFirstBinded && selectedPage == NOTIFICATION_FRAGMENT_POSITION) {
            ((NotificationsFragment)((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(NOTIFICATION_FRAGMENT_POSITION)).refreshNotifications();
        }
    }

    /**
     * The header uploaded a new avatar: the loaded profile takes it, and a league already shown is
     * bound again, so its rows show the new picture.
     */
    public void onAvatarChanged(String avatar) {
        if (profile != null) {
            refreshLeagueAvatars(avatar);
        }
        if (isLeagueFirstBinded) {
            fetchLeague();
        }
    }

    /**
     * Updates the stored profile's user, the league's own user, and every top user and previous
     * champion whose id matches the league user's id; for example with league user id 42 and top
     * users 17 and 42, only 42 gets the new avatar.
     */
    private void refreshLeagueAvatars(String avatar) {
        if(profile.getUser() != null) profile.getUser().setProfileImageUrl(avatar);
        if(profile.getLeague() != null && profile.getLeague().getUser() != null) {
            profile.getLeague().getUser().setProfileImageUrl(avatar);
            int meUserId = profile.getLeague().getUser().getId();
            if(profile.getLeague().getTopUsers() != null) {
                for (UserDTO user : profile.getLeague().getTopUsers()) {
                    if (user.getId() == meUserId) {
                        user.setProfileImageUrl(avatar);
                    }
                }
            }
            if(profile.getLeague().getPreviousChampions() != null) {
                for (UserDTO user : profile.getLeague().getPreviousChampions()) {
                    if (user.getId() == meUserId) {
                        user.setProfileImageUrl(avatar);
                    }
                }
            }
        }
    }

    /**
     * Changes the given user in place, setting the old level to 0 and the old rank to null, before
     * the header is bound from it.
     */
    private UserDTO resetUserOldLevelParams(UserDTO user) {
        user.getLevel().setOldLevel(0);
        user.getLevel().setOldRank(null);
        return user;
    }

    /**
     * Adds side padding to the left of the first tab's title and to the right of the notifications
     * tab's title, the last tab in both layouts; nothing is padded when either tab view is
     * missing.
     */
    private void setTabLayoutMargins() {
        int transMargin = Math.round(getResources().getDimension(R.dimen.ux_tab_layout_side_padding));
        if(smartTabLayout.getTabAt(MY_PROGRESS_FRAGMENT_POSITION) != null && smartTabLayout.getTabAt(NOTIFICATION_FRAGMENT_POSITION) != null) {
            View myProgressTab = smartTabLayout.getTabAt(MY_PROGRESS_FRAGMENT_POSITION).findViewById(R.id.title);
            View notificationsTab = smartTabLayout.getTabAt(NOTIFICATION_FRAGMENT_POSITION).findViewById(R.id.title);
            myProgressTab.setPadding(transMargin, myProgressTab.getPaddingTop(), myProgressTab.getPaddingRight(), myProgressTab.getPaddingBottom());
            notificationsTab.setPadding(notificationsTab.getPaddingLeft(), notificationsTab.getPaddingTop(), transMargin, notificationsTab.getPaddingBottom());
        }
    }

    /**
     * Follow request for userId after an analytics event; a success needs no action here, and a
     * failure shows a retry dialog that calls this method again only while the fragment is still
     * attached.
     */
    public void addFriend() {
        try {
            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.ADD_FRIENDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webServerService.follow(userId, new Callback<FollowDTO>() {
            @Override
            public void success(FollowDTO result, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog text is the cause's toString, or empty when there is no error or
                // cause.
                final String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isAdded()) return;

                        addFriend();
                    }
                });
                getXActivity().handleError(dm);
            }
        });
    }

    /**
     * On success, stores the profile, replaces the app user and binds page 0 only when it is a
     * real MyProgressFragment. Both outcomes clear isMyProgressSelected.
     */
    @Background
    public void getProfile() {
        // Requests the progress scopes of the own profile; every outcome clears
        // isMyProgressSelected so the next selection of tab 0 can request again.
        webServerService.getProfileWithScopes(ProfileScopes.getForProfileProgress(), new Callback<ProfileDTO>() {
            @Override
            public void success(final ProfileDTO result, Response response) {
                // An empty or invalid answer shows no dialog; it only lifts the click trap.
                if (result == null || !result.isValid()) {
                    isMyProgressSelected = false;
                    hideClickTrap();
                    return;
                }
                profile = result;
                // The fetched user becomes the app's current user, which refreshLayout and
                // startBinding later read when binding the header.
                app.setUser(profile.getUser());
                if (profileViewPager != null) {
                    profileViewPager.setOffscreenPageLimit(4);
                }
                // While page 0 is still the placeholder loading page, the profile is stored but
                // not bound to it.
                if(profileViewPager != null && profileViewPager.getAdapter() != null &&
                        ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(MY_PROGRESS_FRAGMENT_POSITION) instanceof MyProgressFragment) {
                    ((MyProgressFragment)((ProfilePagerAdapter)profileViewPager.getAdapter())
                            .getPage(MY_PROGRESS_FRAGMENT_POSITION)).bind(profile);
                }
                isMyProgressSelected = false;
            }

            @Override
            public void failure(RetrofitError error) {
                final String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isAdded()) return;
                        getProfile();
                    }
                });
                getXActivity().handleError(dm);
                isMyProgressSelected = false;
                hideClickTrap();
            }
        });
    }

    /**
     * Loads the friend's profile for userId; both callbacks do nothing once the fragment is
     * detached, and both hide the click trap before binding or showing an error.
     */
    @Background
    public void fetchFriendProfile() {
        webServerService.getFriendProfile(userId, new Callback<ProfileDTO>() {
            @Override
            public void success(final ProfileDTO profile, Response response) {
                if(isAdded()) {
                    clickTrap.setVisibility(View.GONE);
                    if (profile != null && profile.isValid()) {
                        friendProfile = profile;
                        // getPage returns null while the pager has not made the page;
                        // bindFriendProfile then skips it and onAttachFragment binds it later.
                        bindFriendProfile(((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_PROGRESS_FRAGMENT_POSITION));
                    } else {
                        if (getActivity() instanceof XActivity) {
                            // The dialog shows the server's error message when the answer carries
                            // one, otherwise an empty message.
                            String errorMsg = "";
                            if (profile != null && profile.getErrorMessage() != null) {
                                errorMsg = profile.getErrorMessage();
                            }
                            final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (!isAdded()) return;
                                    fetchFriendProfile();
                                }
                            });
                            getXActivity().handleError(dm);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                if (getActivity() instanceof XActivity) {
                    clickTrap.setVisibility(View.GONE);
                    final String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (!isAdded()) return;
                            fetchFriendProfile();
                        }
                    });
                    getXActivity().handleError(dm);
                }
            }
        });
    }

    /**
     * Hides the overlay 500 ms later on the calling thread's looper; the pager check skips the
     * work when the views are already gone.
     */
    public void hideClickTrap() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(profileViewPager != null) {
                    clickTrap.setVisibility(View.GONE);
                    clickTrap.setFocusable(false);
                    clickTrap.setClickable(false);
                }
            }
        }, SWIPE_INIT_DELAY);
    }

    /**
     * Requests only the league scope; isLeagueFirstBinded is set only after a valid answer, so an
     * invalid answer or a failure lets the next selection of the tab fetch again.
     */
    @Background
    public void fetchLeague() {
        webServerService.getProfileWithScopes(ProfileScopes.getForLeague(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                if(isAdded()) {
                    isLeagueSelected = false;
                    if (profile == null || !profile.isValid()) {
                        hideClickTrap();
                        return;
                    }
                    isLeagueFirstBinded = true;
                    ((LeagueFragment) ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(LEAGUE_FRAGMENT_POSITION)).bind(profile.getLeague());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                final String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isAdded()) return;
                        fetchLeague();
                    }
                });
                getXActivity().handleError(dm);
                isLeagueSelected = false;
                hideClickTrap();
            }
        });
    }

    /**
     * Records that the user closed the login recommendation; loginFailed resets the flag.
     */
    @Override
    public void closeLoginRecommendation(final LoginAnimationListener listener) {
        isLoginTouchedByUser = true;
    }

    public UserDTO getUser() {
        return user;
    }

    public boolean isFriendProfile() {
        return isFriendProfile;
    }

    /**
     * Resets the login flag and stops the header's loading shimmer started by onUserLoggedInEvent.
     */
    @Override
    public void loginFailed() {
        isLoginTouchedByUser = false;
        if(getProfileResultFragment() != null) {
            getProfileResultFragment().stopShimming();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // these request codes are handled by the profile result fragment
        if (requestCode == 745 ||
                requestCode == 69    ||
                requestCode == 747) {
            profileResult.onActivityResult(requestCode, resultCode, data);
        } else {
            // Other request codes go to the login fragment of the current page when it is a
            // progress, friends or notifications page that has one; on any other page they are
            // dropped.
            if(adapter.getPage(profileViewPager.getCurrentItem()) instanceof MyProgressFragment) {
                if(((MyProgressFragment)adapter.getPage(profileViewPager.getCurrentItem())).getLoginFragment() != null) {
                    ((MyProgressFragment) adapter.getPage(profileViewPager.getCurrentItem())).getLoginFragment().onActivityResult(requestCode, resultCode, data);
                }
            } else if(adapter.getPage(profileViewPager.getCurrentItem()) instanceof UxFriendsFragment) {
                if(((UxFriendsFragment)adapter.getPage(profileViewPager.getCurrentItem())).getLoginFragment() != null) {
                    ((UxFriendsFragment)adapter.getPage(profileViewPager.getCurrentItem())).getLoginFragment().onActivityResult(requestCode, resultCode, data);
                }
            } else if(adapter.getPage(profileViewPager.getCurrentItem()) instanceof NotificationsFragment) {
                if(((NotificationsFragment)adapter.getPage(profileViewPager.getCurrentItem())).getLoginFragment() != null) {
                    ((NotificationsFragment)adapter.getPage(profileViewPager.getCurrentItem())).getLoginFragment().onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Blocks touches once a classroom item is tapped; the overlay is lifted by the next
     * hideClickTrap, for example from onResume.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onClassroomItemClickedEvent(ClassroomItemClickedEvent event) {
        enableClickTrap();
    }

    /**
     * Registering in onCreate and unregistering in onDestroy means events also arrive while the
     * fragment is stopped or its views are gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }

    /**
     * Changes the followed flag of the matching league users in the stored profile only while the
     * league page has not been bound, so its first bind shows the current state; after that the
     * stored copy is left as it is.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onFollowEvent(FriendFollowEventFromProfile friendFollowEvent) {
        if (!isLeagueFirstBinded) {
            if (profile != null && profile.getLeague() != null) {
                for (UserDTO topUser : profile.getLeague().getTopUsers()) {
                    if (friendFollowEvent.getUserId() == topUser.getId()) {
                        topUser.setFollowed(friendFollowEvent.isFollow());
                    }
                }
                for (UserDTO champion : profile.getLeague().getPreviousChampions()) {
                    if (friendFollowEvent.getUserId() == champion.getId()) {
                        champion.setFollowed(friendFollowEvent.isFollow());
                    }
                }
            }
        }
    }

    /**
     * Only the first event triggers userLoggedIn; later ones are ignored until onResume clears
     * needToRebind.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onLoggedInAndUpdateIslandEvent(LoggedInAndUpdateIslandEvent event) {
        if (!needToRebind) {
            needToRebind = true;
            userLoggedIn();
        }
    }

    /**
     * On success it behaves like userLoggedIn: it posts a PROFILE UserLoggedInEvent, which
     * onUserLoggedInEvent ignores because it reacts only to ISLAND, then forces startBinding to
     * rebuild.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onLoginAttemptEvent(LoginAttemptEvent event) {
        if (event.getState().equals(LoginAttemptEvent.State.SUCCESS)) {
            ServiceBus.triggerEvent(new UserLoggedInEvent(UserLoggedInEvent.LoginContext.PROFILE));
            isInitialized = false;
            startBinding();
        }
    }

    /**
     * Copies the new pro status into the stored profile; without a stored profile the event has no
     * effect.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        if (isAdded()) {
            if(profile != null) {
                profile.getUser().getState().getPayment().setProStatus(event.isUserPro());
            }
        }
    }

    /**
     * Shows a two-item dropdown anchored at the settings button for the friend in the event and
     * keeps the click trap up while it is open; an item click or a dismissal lifts it again.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onProfileFriendEvent(ProfileFriendEvent event) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            final List<DropDownModel> dropDownModels = new ArrayList<>();
            dropDownModels.add(new DropDownModel(R.string.ProfileFriendsFragment_show_friend_profile_text, getResources().getString(R.string.ProfileFriendsFragment_show_friend_profile_text), false, null));
            dropDownModels.add(new DropDownModel(R.string.ProfileFriendsFragment_info_bar_text, getResources().getString(R.string.ProfileFriendsFragment_info_bar_text), false, null));
            DropDownHelper_.getInstance_(getContext()).showPopup(getXActivity(), settingButton, dropDownModels, new DropDownHelper.OnItemClicked() {
                @Override
                public void onItemClicked(final DropDownModel model) {
                    switch (model.getStringResId()) {
                        case R.string.ProfileFriendsFragment_show_friend_profile_text:
                            // Opening the friend marks them as followed first, and an invalid or
                            // missing friend opens nothing.
                            FriendDTO friend = event.getCurrentFriend();
                            if (friend != null && friend.isValid()) {
                                friend.setFollowed(true);
                                ProfileFriendActivity_.intent(getContext())
                                        .userDTO(friend)
                                        .position(event.getPosition())
                                        .openFrom(event.getOpenFrom())
                                        .start();
                            }
                            break;
                        case R.string.ProfileFriendsFragment_info_bar_text:
                            removeFriend(event);
                            break;
                    }
                    hideClickTrap();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideClickTrap();
                }
            });
            enableClickTrap();
        }
    }

    /**
     * Makes the next onResume return early without refreshing pages.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onProfileInfoOpenedEvent(ProfileInfoOpenedEvent event) {
        refreshNotAllowed = true;
    }

    /**
     * Passes the new classroom list only when the classrooms page was bound, is selected and
     * really is a MyClassRoomsFragment.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onRefreshMyClassesEvent(RefreshMyClassesEvent event) {
        if(isClassroomsFirstBinded && selectedPage == MY_CLASSES_FRAGMENT_POSITION
                && ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION) instanceof MyClassRoomsFragment) {
            ((MyClassRoomsFragment) ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION)).updateUi(event.getClassRooms());
        }
    }

    /**
     * Same checks as onRefreshMyClassesEvent; only the item for the given class id and position is
     * updated from local data.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onRefreshUnreadMessagesEvent(RefreshUnreadMessagesEvent event) {
        if(isClassroomsFirstBinded && selectedPage == MY_CLASSES_FRAGMENT_POSITION &&
                ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION) instanceof MyClassRoomsFragment) {
            ((MyClassRoomsFragment) ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION))
                    .updateClassListItemWithLocalData(event.getClassId(), event.getPosition());
        }
    }

    /**
     * Lifts the click trap in every case; with refreshNotAllowed set it clears the flag and
     * returns before the settings loading state is reset or any page is refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideClickTrap();
        if(refreshNotAllowed) {
            refreshNotAllowed = false;
            return;
        }
        hideLoading();

        // Only after startBinding has run, and only when a friends page exists, is that page put
        // into its loading state and the selected page refreshed.
        if (isInitialized && isAdded() && profileViewPager != null && profileViewPager.getAdapter() != null &&
                ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(STUDENT_GROUP_FRAGMENT_POSITION) != null) {
            ((UxFriendsFragment) ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(STUDENT_GROUP_FRAGMENT_POSITION)).setLoading(true);
            refreshLayout();
        }

        // Re-enables the reaction to the next LoggedInAndUpdateIslandEvent.
        if (needToRebind) {
            needToRebind = false;
        }
    }

    /**
     * Moves the pager to index 3, the classrooms tab for members.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onShowMyClassRoomsPageEvent(ShowMyClassRoomsPageEvent event) {
        selectMyClassroomsPage();
    }

    /**
     * Clears the classroom page's reload flag when stopping; the page-selected handler sets it
     * again when a member leaves the classrooms tab.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (profileViewPager != null && profileViewPager.getAdapter() instanceof ProfilePagerAdapter
                && ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(3) != null &&
                ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(3) instanceof MyClassRoomsFragment) {
            ((MyClassRoomsFragment) ((ProfilePagerAdapter)profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION)).setHasToReload(false);
        }
    }

    /**
     * Only the ISLAND context marks the fragment for rebuilding on the next startBinding and
     * starts the header shimmer, which viewBindingFinished(0) or loginFailed stops.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onUserLoggedInEvent(UserLoggedInEvent event) {
        if (event.getLoginContext().equals(UserLoggedInEvent.LoginContext.ISLAND)) {

            isInitialized = false;
            if(getProfileResultFragment() != null) {
                getProfileResultFragment().startShimming();
            }
        }
    }

    /**
     * Requests only the results scope and is used for later visits to tab 0 after its first bind;
     * both callbacks clear isMyProgressSelected before anything else.
     */
    @Background
    protected void refreshMyResults() {
        webServerService.getProfileWithScopes(ProfileScopes.getForCustomScopes(ProfileScopes.Scopes.RESULTS), new Callback<ProfileDTO>() {
            @Override
            public void success(final ProfileDTO results, Response response) {
                isMyProgressSelected = false;
                if (results == null || !results.isValid()) return;
                // Reads this fragment's adapter field, typed as the library base class it extends.
                com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter adapter = ProfileFragment.this.adapter;
                if(adapter != null && adapter.getPage(MY_PROGRESS_FRAGMENT_POSITION) instanceof MyProgressFragment) {
                    ((MyProgressFragment) adapter.getPage(MY_PROGRESS_FRAGMENT_POSITION)).refreshMyResults(results);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                isMyProgressSelected = false;
                final String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isAdded()) return;
                        refreshMyResults();
                    }
                });
                getXActivity().handleError(dm);
            }
        });
    }

    /**
     * Unfollows userId in friend mode; a success needs no action here and a failure offers a
     * retry.
     */
    public void removeFriend() {
        webServerService.removeFriend(userId, new Callback<ProfileFriendsDTO>() {
            @Override
            public void success(ProfileFriendsDTO result, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                final String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isAdded()) return;
                        removeFriend();
                    }
                });
                getXActivity().handleError(dm);
            }
        });
    }

    /**
     * Unfollows the friend picked from the dropdown; on success it broadcasts an unfollow with
     * position -1 and NOT_LEAGUE, then refreshes the friends page's list and notifications when
     * the pager and the answer are present.
     */
    @Background
    protected void removeFriend(final ProfileFriendEvent event) {
        webServerService.removeFriend(event.getCurrentFriend().getId(), new Callback<ProfileFriendsDTO>() {
            @Override
            public void success(ProfileFriendsDTO results, Response response) {
                ServiceBus.triggerEvent(new FriendFollowEventFromProfile(false, -1, event.getCurrentFriend().getId(), ProfileFriendActivity.OpenFrom.NOT_LEAGUE));
                // The broadcast is sent before these checks, so listeners hear of the unfollow
                // even when the friends page cannot be refreshed.
                if (profileViewPager == null || profileViewPager.getAdapter() == null || results == null) return;
                ((UxFriendsFragment) ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(STUDENT_GROUP_FRAGMENT_POSITION)).refreshFriends(results.getFriends());
                ((UxFriendsFragment) ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(STUDENT_GROUP_FRAGMENT_POSITION)).refreshNotifications();
            }

            @Override
            public void failure(RetrofitError error) {
                final String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                final DialogMessage dm = new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isAdded()) return;
                        removeFriend(event);
                    }
                });
                getXActivity().handleError(dm);
            }
        });
    }

    /**
     * Index 3 is the classrooms page only for members; for others it is notifications.
     */
    public void selectMyClassroomsPage() {
        profileViewPager.setCurrentItem(MY_CLASSES_FRAGMENT_POSITION);
    }

    /**
     * Remembers the position so a later startBinding returns to it; without an injected pager
     * nothing is stored, so use setNeededPageToSelect instead.
     */
    public void selectPage(int position) {
        if (profileViewPager != null) {
            neededPageToSelect = position;
            profileViewPager.setCurrentItem(position);
        }
    }

    /**
     * Makes the next startBinding rebuild and bind the classrooms page again on its first
     * selection.
     */
    public void setInitFlagsForReloadClassrooms() {
        isInitialized = false;
        isClassroomsFirstBinded = false;
    }

    public void setNeededPageToSelect(int neededPageToSelect) {
        this.neededPageToSelect = neededPageToSelect;
    }

    /**
     * Swaps the friend user and makes the next startBinding rebuild.
     */
    public void setNewUserForRefresh(UserDTO user) {
        isInitialized = false;
        this.user = user;
    }

    /**
     * Shows the settings spinner and starts the settings screen; onResume calls hideLoading when
     * the user comes back.
     */
    @Click(R.id.openSetting)
    public void settingButton() {
        if(!openSettingsInProgress) {
            showLoading();
            SettingsActivity_.intent(getContext()).start();
        }
    }

    /**
     * Builds the real pages at most once per isInitialized cycle; the own profile fetches its
     * data, rebuilds the pager, installs the page listener and moves to neededPageToSelect, while
     * friend mode only refetches the friend.
     */
    @Override
    public void startBinding() {
        super.startBinding();
        // Returning before isInitialized is set lets a later call try again once app is available.
        if (app == null) return;
        if (isInitialized) return;
        isInitialized = true;
        // Pages are bound again from scratch on their next selection; isMyProgressFirstBinded is
        // kept, so a tab-0 visit after a rebuild calls refreshMyResults instead of getProfile.
        isStudentGroupFirstBinded = false;
        isLeagueFirstBinded = false;
        isNotificationsFirstBinded = false;
        isClassroomsFirstBinded = false;
        enableClickTrap();
        UserDTO user = app.getCurrentUser();
        resetUserOldLevelParams(user);
        if (getProfileResultFragment() != null) {
            getProfileResultFragment().bind(user.buildProfileFragmentVM(), true, false);
        }
        if(userId == OWN_PROFILE) {
            // The fetch runs on a background thread while the pager is rebuilt here.
            getProfile();
            if (!app.getCurrentUser().isClassroomOrNexusMember()) {
                NOTIFICATION_FRAGMENT_POSITION = 3;
                com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator pagerAdapter = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(getActivity());
                pagerAdapter.add(getResources().getString(R.string.MyProgressFragment_Title), MyProgressFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.StudentGroupFragment_Title), UxFriendsFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.LeagueFragment_Title), LeagueFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.NotificationsFragment_Title), NotificationsFragment_.class);
                pages = pagerAdapter.create();
            } else {
                NOTIFICATION_FRAGMENT_POSITION = 4;
                com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator pagerAdapter = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(getActivity());
                pagerAdapter.add(getResources().getString(R.string.MyProgressFragment_Title), MyProgressFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.StudentGroupFragment_Title), UxFriendsFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.LeagueFragment_Title), LeagueFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.MyClassRoomsFragment_Title), MyClassRoomsFragment_.class);
                pagerAdapter.add(getResources().getString(R.string.NotificationsFragment_Title), NotificationsFragment_.class);
                pages = pagerAdapter.create();
            }
            adapter = new ProfilePagerAdapter(getChildFragmentManager(), pages);
            profileViewPager.setAdapter(adapter);
            // Five pages at most, so a limit of 5 keeps every page alive.
            profileViewPager.setOffscreenPageLimit(5);
            smartTabLayout.setViewPager(profileViewPager);

            // Selection work runs 300 ms later and checks again that the fragment is attached and
            // the pager has an adapter, since both can change during the delay.
            smartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                    Log.d("TAG", "onPageScrolled: ");
                }

                @Override
                public void onPageSelected(final int position) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (ProfileFragment.this.isAdded() && profileViewPager != null && profileViewPager.getAdapter() != null) {
                                selectedPage = position;
                                // For members, leaving the classrooms tab marks that page to
                                // reload on its next visit.
                                if (app.getCurrentUser().isClassroomOrNexusMember() && position != MY_CLASSES_FRAGMENT_POSITION &&
                                        ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION) instanceof MyClassRoomsFragment) {
                                    ((MyClassRoomsFragment) ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION)).setHasToReload(true);
                                }
                                switch (position) {
                                    case MY_PROGRESS_FRAGMENT_POSITION:
                                        try {
                                            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.TAB_PROFILE.setAction("Progress"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // First visit does a full getProfile, later visits only
                                        // refreshMyResults; isMyProgressSelected stops a second
                                        // request while one is running, e.g. two quick taps on tab
                                        // 0 send one request until its callback clears the flag.
                                        if(!isMyProgressFirstBinded && !isMyProgressSelected) {
                                            isMyProgressSelected = true;
                                            getProfile();
                                        }
                                        if(isMyProgressFirstBinded && !isMyProgressSelected) {
                                            isMyProgressSelected = true;
                                            refreshMyResults();
                                        }
                                        break;
                                    case STUDENT_GROUP_FRAGMENT_POSITION:
                                        try {
                                            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.TAB_PROFILE.setAction("Friends"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // First visit binds the friends page behind the click
                                        // trap; later visits refresh it.
                                        if (!isStudentGroupFirstBinded) {
                                            isStudentGroupFirstBinded = true;
                                            enableClickTrap();
                                            ((UxFriendsFragment)((ProfilePagerAdapter)profileViewPager.getAdapter())
                                                    .getPage(STUDENT_GROUP_FRAGMENT_POSITION)).bindFragment();
                                        } else {
                                            ((UxFriendsFragment)((ProfilePagerAdapter)profileViewPager.getAdapter())
                                                    .getPage(STUDENT_GROUP_FRAGMENT_POSITION)).refresh();
                                        }
                                        break;
                                    case LEAGUE_FRAGMENT_POSITION:
                                        try {
                                            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.TAB_PROFILE.setAction("Weekly Contest"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Fetched only until the first valid answer; later visits
                                        // keep showing the data already bound.
                                        if (!isLeagueFirstBinded && !isLeagueSelected) {
                                            isLeagueSelected = true;
                                            enableClickTrap();
                                            fetchLeague();
                                        }
                                        break;
                                    // Index 3 is notifications for non-members; for members it is
                                    // classrooms, with the type checks also handling a
                                    // NotificationsFragment found there.
                                    case MY_CLASSES_FRAGMENT_POSITION:
                                        if (!app.getCurrentUser().isClassroomOrNexusMember()) {
                                            doOnNotificationsPageSelected();
                                        } else { // It's my classrooms fragment position
                                            try {
                                                AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.TAB_PROFILE.setAction("My Classrooms"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if(!isClassroomsFirstBinded) {
                                                isClassroomsFirstBinded = true;
                                                enableClickTrap();
                                                if (((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION) instanceof MyClassRoomsFragment) {
                                                    ((MyClassRoomsFragment) ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION)).bind();
                                                } else if(((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION) instanceof NotificationsFragment) {
                                                    doOnNotificationsPageSelected();
                                                }
                                            } else {
                                                if (((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION)
                                                        instanceof MyClassRoomsFragment) {
                                                    ((MyClassRoomsFragment) ((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION)).refresh();
                                                } else if(((ProfilePagerAdapter) profileViewPager.getAdapter()).getPage(MY_CLASSES_FRAGMENT_POSITION)
                                                        instanceof NotificationsFragment) {
                                                    doOnNotificationsPageSelected();
                                                }
                                            }
                                        }
                                        break;
                                    // Index 4 exists only in the member layout and holds
                                    // notifications.
                                    case 4:
                                        doOnNotificationsPageSelected();
                                        break;
                                }

                                // Toggles the flag on each processed selection.
                                if (!tabStyleChangeInProgress) {
                                    tabStyleChangeInProgress = true;
                                } else {
                                    tabStyleChangeInProgress = false;
                                }
                            }
                        }
                    }, 300);

                }

                @Override
                public void onPageScrollStateChanged(int position) {
                    Log.d("TAG", "onPageScrollStateChanged: ");
                }
            });

            // Returns to the requested page, 0 unless selectPage or setNeededPageToSelect changed
            // it.
            profileViewPager.setCurrentItem(neededPageToSelect);

            setTabLayoutMargins();
        } else {

            // Friend mode keeps the pager from init and only loads the friend's profile again.
            fetchFriendProfile();

        }
    }

    /**
     * Posts a PROFILE login event and forces startBinding to rebuild everything.
     */
    @Override
    public void userLoggedIn() {
        ServiceBus.triggerEvent(new UserLoggedInEvent(UserLoggedInEvent.LoginContext.PROFILE));
        isInitialized = false;
        startBinding();
    }

    /**
     * Returns whatever child is in profileContainer, cast to the header type; it is null until
     * init's transaction has run.
     */
    public UXProfileResultFragment getProfileResultFragment() {
        if(getChildFragmentManager().findFragmentById(R.id.profileContainer) != null) {
            return (UXProfileResultFragment) getChildFragmentManager().findFragmentById(R.id.profileContainer);
        } else {
            return null;
        }
    }

    /**
     * A friend's profile answered before the pager made its progress page is bound when the page
     * is made.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        bindFriendProfile(childFragment);
    }

    /**
     * Binds the answered friend's profile to the progress page; page is null before the pager
     * makes it.
     */
    private void bindFriendProfile(Fragment page) {
        if (friendProfile != null && page instanceof MyProgressFragment) {
            ((MyProgressFragment) page).setFriendProfile(true);
            ((MyProgressFragment) page).bind(friendProfile);
        }
    }

    /**
     * Children report the index of the page that finished binding: 0 also stops the header shimmer
     * and marks progress as bound so later visits only refresh results; each listed index lifts
     * the click trap, and other values do nothing.
     */
    @Override
    public void viewBindingFinished(int index) {
        switch (index) {
            case MY_PROGRESS_FRAGMENT_POSITION:
                if (getProfileResultFragment() != null) {
                    getProfileResultFragment().stopShimming();
                }
                isMyProgressFirstBinded = true;
                hideClickTrap();
                break;
            case STUDENT_GROUP_FRAGMENT_POSITION:
                hideClickTrap();
                break;
            case LEAGUE_FRAGMENT_POSITION:
                hideClickTrap();
                break;
            case MY_CLASSES_FRAGMENT_POSITION:
                hideClickTrap();
                break;
            case 4:
                hideClickTrap();
                break;
        }
    }

    /**
     * Left empty; the measuring callback needs no work here.
     */
    @Override
    public void viewMeasured() {

    }

    /**
     * Swaps the spinner back for the settings button and arrow and allows opening settings again;
     * does nothing when the views are missing.
     */
    protected void hideLoading() {
        if(settingsLoading != null && settingButton != null) {
            settingsLoading.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
            settingArrow.setVisibility(View.VISIBLE);
            openSettingsInProgress = false;
        }
    }

    /**
     * Replaces the settings button and arrow with the spinner and blocks further opens until
     * hideLoading runs.
     */
    protected void showLoading() {
        if(settingsLoading != null && settingButton != null) {
            openSettingsInProgress = true;
            settingsLoading.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.INVISIBLE);
            settingArrow.setVisibility(View.INVISIBLE);
        }
    }
}
