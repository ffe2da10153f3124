/*
 * Runs the main screen: four tab pages (island, library, profile, shop) in a ViewPager that cannot
 * be swiped, plus a level chooser that slides up over them. After the views are bound, the level
 * list is placed in its container and parked off screen. One second later, initViewPager builds
 * the pager adapter, enables the bottom bar, resolves any pending shop request and calls the
 * subclass's showIsland. showFragment either switches pages by MenuItem ordinal or slides the
 * level chooser in. Event-bus handlers for classroom join/leave and notification-delay events set
 * flags that later page selections read.
 */
package com.application.xeropan.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.LevelListFragment;
import com.application.xeropan.LevelListFragment_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.TogglIsDropdownNotificationDelayed;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.fragments.IslandShopFragment_;
import com.application.xeropan.fragments.LibraryFragment_;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.ProfileFragment_;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.ScrollStateSwitcherViewPager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.ux.hud.BottomBarView;
import com.application.xeropan.views.IslandLoadingView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

@EActivity
public abstract class BaseIslandActivity extends XActivity {
    /**
     * Adapter indexes in the order pages are added in initViewPagerSync: island 0, library 1,
     * profile 2, shop 3. Several methods use the bare numbers instead of these constants.
     */
    protected static final int SHOP_POSITION = 3;
    protected static final int PROFILE_POSITION = 2;
    protected static final int LIBRARY_POSITION = 1;
    protected static final int ISLAND_POSITION = 0;
    /**
     * Slide-in duration in milliseconds for the level chooser in showFragment; hideLevelChooser
     * uses its own literal 500.
     */
    protected static final int LEVEL_CHOOSER_ANIM_TIME = 500;

    protected int loadingLevel = 0;

    /**
     * Comes in as an intent extra and survives recreation. It is added to the screen height so the
     * parked level chooser clears the screen fully.
     */
    @InstanceState
    @Extra
    public int notchSize;

    @Bean
    protected SalesFlowManager salesFlowManager;

    protected RelativeLayout root;
    protected TextView versionNumber;

    protected BottomBarView bottomBar;
    protected FrameLayout fragmentContainer;
    protected ScrollStateSwitcherViewPager viewPager;
    protected FrameLayout levelChooserContainer;
    /**
     * Blocks a second slide while one is running; showFragment and hideLevelChooser both check it.
     */
    protected boolean levelChooserAnimInProgress;
    /**
     * Set when the slide-in ends and cleared when the slide-out ends; placement-test results reach
     * the level list only while it is true.
     */
    protected boolean levelChooserIsVisible;
    protected LevelListFragment levelListFragment;
    /**
     * Nothing here sets it to false; while it stays true, selecting the island page keeps the
     * continue-lesson view.
     */
    protected boolean isFirstStart = true;
    protected IslandLoadingView launchIslandLoadingView;

    protected BottomBarView.MenuItem currentMenuItem;
    /**
     * Set from a classroom event. It is consumed on the next page selection by handing the current
     * user to the profile page, then cleared.
     */
    protected boolean hasToRefreshIsland = false;

    protected boolean hasToDelayDropdownNotifications = false;

    /**
     * Both stay null until initViewPagerSync builds them once.
     */
    private FragmentPagerItems pages;
    protected TabBarViewPagerAdapter adapter;

    /**
     * Kept up to date by onPageSelected; it starts at 0, the island page.
     */
    protected int selectedPagePosition;

    // use this deferred reference to get guarantee that shop will be initialized.
    private Deferred<UxShopFragment, Object, Object> shopDeferred;

    /**
     * Returns null when there is no classroom; onClassRoomJoinOrLeft treats null as "show no info
     * bar".
     */
    private String getTitleFromClassroom(ClassRoom classRoom){
        if (classRoom != null)
            return getResources().getString(R.string.join_to_classroom_popup_title, classRoom.getTeacher().getFullName());
        else return null;
    }

    private String getDescriptionForNotification() {
        String description = getResources().getString(R.string.join_to_classroom_popup_description);
        return description;
    }

    /**
     * The locale is applied first, then ViewPump wraps that context so layout inflation goes
     * through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(updateBaseContextLocale(newBase)));
    }

    /**
     * Swaps the requested configuration for the base context's current one but keeps the requested
     * uiMode. The result is that only the UI mode, such as night mode, is overridden.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration){
        if(overrideConfiguration != null){
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Acts only when the selected page is an XFragment. If the profile tab is showing and its
     * user's level points differ from the app's current user, the current user is pushed to it.
     * With needToRefresh, the profile page at index 2 is told to open sub-page 3 and reload
     * classrooms, whichever tab is selected. The selected page is then rebound.
     */
    private void refreshProfile(boolean needToRefresh) {
        if (adapter.getPage(selectedPagePosition) instanceof XFragment) {

            if (adapter.getPage(selectedPagePosition) instanceof ProfileFragment) {

                UserDTO dto = ((ProfileFragment) adapter.getPage(PROFILE_POSITION)).getUser();

                if (dto != null && dto.getLevel().getPoints() != app.getCurrentUser().getLevel().getPoints()) {
                    ((ProfileFragment) adapter.getPage(PROFILE_POSITION)).setNewUserForRefresh(app.getCurrentUser());
                }
            }

            // Refresh classRooms fragment
            if (needToRefresh) {
                ((ProfileFragment) adapter.getPage(PROFILE_POSITION)).setNeededPageToSelect(3);
                ((ProfileFragment) adapter.getPage(PROFILE_POSITION)).setInitFlagsForReloadClassrooms();
            }

            ((XFragment) adapter.getPage(selectedPagePosition)).startBinding();
        }
    }

    protected boolean isFromSplash() {
        if (this instanceof GameActivity) {
            return ((GameActivity) this).fromSplashScreen;
        }
        return false;
    }

    @AfterViews
    public void onSetContentView() {
        root = findViewById(R.id.root);
        versionNumber = findViewById(R.id.versionNumber);
        bottomBar = findViewById(R.id.bottomBar);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        viewPager = findViewById(R.id.viewPager);
        levelChooserContainer = findViewById(R.id.levelChooserContainer);
        launchIslandLoadingView = findViewById(R.id.islandLoadingView);

        versionNumber.setVisibility(View.GONE);
        // The launch loading view covers the screen until clearLaunchIslandLoadingView removes it.
        launchIslandLoadingView.bind(app.getCurrentIsland(), notchSize, app.getCurrentUser().isClassroomOrNexusMember());

        // One level list fragment is created here and reused for every later slide in and out.
        levelListFragment = LevelListFragment_.builder().build();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(levelChooserContainer.getId(), levelListFragment);
        ft.commit();
        // Parks the container below the bottom edge. For example, a 2000 px screen with an 80 px
        // notch gives a translation of 2080, so sliding to 0 moves it up a full screen.
        levelChooserContainer.setTranslationY(UiUtils.getHeight(this) + notchSize);
        levelChooserContainer.setVisibility(View.GONE);

        // The pager is built after a 1000 ms delay; onActivityResult builds it early if a result
        // arrives first.
        RunTask.statTask(1000, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                initViewPager();
            }
        });
    }

    public abstract void showIsland();

    /**
     * The annotation posts the call to the main thread; code already on the main thread can call
     * initViewPagerSync directly.
     */
    @UiThread
    public void initViewPager() {
        initViewPagerSync();
    }

    public void initViewPagerSync() {
        // The adapter is built only once. Later calls only re-enable the bottom bar, settle the
        // shop request and call showIsland again.
        if (pages == null || adapter == null) {
            Log.d("TAB_BAR", "Init view pager from BaseIslandActivity.initViewPagerSync()");
            FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
            creator.add("", IslandFragment_.class);
            creator.add("", LibraryFragment_.class);
            creator.add("", ProfileFragment_.class);
            creator.add("", IslandShopFragment_.class);
            pages = creator.create();
            adapter = new TabBarViewPagerAdapter(getSupportFragmentManager(), pages);

            viewPager.setAdapter(adapter);
            // With four pages, a limit of 4 keeps every created page alive, so getPage can reach
            // tabs that are not on screen.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setSwipeAble(false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int position) {
                    selectedPagePosition = position;

                    // Every page is first marked invisible, so only the one marked below counts as
                    // visible.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getPage(i) != null)
                            ((XFragment) adapter.getPage(i)).setFragmentVisible(false);
                    }

                    if (adapter.getPage(selectedPagePosition) != null) {
                        // The selected page is marked visible only when the page at index 3 is a
                        // UxShopFragment. The shop is also told whether it is on screen and
                        // refreshes its subscription-cancel state.
                        if (adapter.getPage(3) instanceof UxShopFragment) {
                            ((XFragment) adapter.getPage(selectedPagePosition)).setFragmentVisible(true);

                            ((UxShopFragment) adapter.getPage(3)).handleOnScreenState(position == 3);

                            ((UxShopFragment) adapter.getPage(3)).refreshSubscriptionCancelState();
                        }
                    }

                    if (adapter.getPage(selectedPagePosition) != null) {
                        if (adapter.getPage(2) instanceof ProfileFragment) {
                            // Consumes the classroom flag: the profile page gets the current user
                            // once, and the flag is cleared.
                            if (hasToRefreshIsland) {
                                ((ProfileFragment) adapter.getPage(PROFILE_POSITION)).setNewUserForRefresh(app.getCurrentUser());
                                hasToRefreshIsland = false;
                            }
                        }
                    }

                    if (adapter.getPage(selectedPagePosition) != null) {
                        // The popup-shown flag is true only while the island is selected. Leaving
                        // the island turns off the continue-lesson logic, and returning after the
                        // first start removes the continue view.
                        if (adapter.getPage(0) instanceof IslandFragment) {
                            ((IslandFragment) adapter.getPage(0)).setContinueWithLastLearnedLessonPopupShownInThisLifecycle(selectedPagePosition == 0);
                            if (selectedPagePosition != 0) {
                                ((IslandFragment) adapter.getPage(0)).setHasToEnableContinueWithLastLearnedLessonLogic(false);
                            } else {
                                if (!isFirstStart) {
                                    ((IslandFragment) adapter.getPage(0)).removeContinueWithLastLearnedLessonView();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Once a page change settles, the now-selected page is rebound without forcing
                    // a classroom reload.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        refreshProfile(false);
                    }
                }
            });
        }

        getBottomBar().enable();

        // Resolves a promise handed out by getShopWithGuarantee while the pager was not ready; the
        // page at index 3 is used as is.
        if (shopDeferred != null && adapter != null) {
            if (shopDeferred.isPending()) {
                shopDeferred.resolve((UxShopFragment) adapter.getPage(3));
            }

            shopDeferred = null; // to mark that there is no more deferred guarantee needed
        }

        // Runs on every call, including repeat calls after the adapter exists.
        showIsland();
    }

    @UiThread
    public void showLibraryFragment() {
        showFragment(BottomBarView.MenuItem.SKILLS);
    }

    @UiThread
    public void showProfileFragment() {
        showFragment(BottomBarView.MenuItem.PROFILE);
    }

    @UiThread
    public void showMapFragment() {
        showFragment(BottomBarView.MenuItem.LEVEL_CHOOSER);
    }

    @UiThread
    public void showIslandFragment() {
        showFragment(BottomBarView.MenuItem.LEARNING);
    }

    @UiThread
    public void showShopFragment() {
        showFragment(BottomBarView.MenuItem.PRO);
    }

    /**
     * Opens the same PROFILE tab as showProfileFragment.
     */
    @UiThread
    public void showMyClassesFragment() {
        showFragment(BottomBarView.MenuItem.PROFILE);
    }

    /**
     * Selects sub-page 2 inside the profile page without switching the main pager. It does nothing
     * until both the bottom bar and profile page exist.
     */
    public void showLeagueScreen() {
        if (bottomBar != null) {
            if (adapter != null && adapter.getPage(2) != null)
                ((ProfileFragment) adapter.getPage(2)).selectPage(2);
        }
    }

    /**
     * Selects sub-page 3 inside the profile page under the same conditions as showLeagueScreen.
     */
    public void showClassRoomScreen() {
        if (bottomBar != null) {
            if (adapter != null && adapter.getPage(2) != null)
                ((ProfileFragment) adapter.getPage(2)).selectPage(3);
        }
    }

    /**
     * Opening notifications also hides the profile badge on the bottom bar.
     */
    public void showNotificationsScreen() {
        if (bottomBar != null) {
            if (adapter != null && adapter.getPage(2) != null) {
                ((ProfileFragment) adapter.getPage(2)).selectPage(ProfileFragment.NOTIFICATION_FRAGMENT_POSITION);
                setProfileBadgeVisibility(false);
            }
        }
    }

    /**
     * Goes through the bottom bar's own shop-click handling instead of switching the pager
     * directly.
     */
    @Override
    public void showShop() {
        getBottomBar().shopClick();
    }

    public void setProfileBadgeVisibility(boolean isVisible) {
        if (getBottomBar() != null)
            getBottomBar().setProfileBadgeVisibility(isVisible);
    }

    public BottomBarView getBottomBar() {
        return bottomBar;
    }

    /**
     * LEVEL_CHOOSER slides the container from its parked offset to 0 over LEVEL_CHOOSER_ANIM_TIME;
     * the request is dropped while another slide runs. When the slide ends, the list is bound,
     * enabled, scrolled to the current level and refreshed. Any other item shows the bottom bar
     * and moves the pager, with animation, to that item's ordinal. currentMenuItem is recorded
     * even when the slide is dropped.
     */
    @UiThread
    public void showFragment(BottomBarView.MenuItem menuItem) {
        Log.d("TAB_BAR", menuItem.name() + "Shown from BaseIslandActivity.showFragment()");

        currentMenuItem = menuItem;
        if (menuItem.equals(BottomBarView.MenuItem.LEVEL_CHOOSER)) {
            if (!levelChooserAnimInProgress) {
                levelChooserAnimInProgress = true;
                levelChooserContainer.setVisibility(View.VISIBLE);
                ObjectAnimator levelChooserTranslationTopAnimator = ObjectAnimator.ofFloat(
                        levelChooserContainer,
                        View.TRANSLATION_Y,
                        0);
                levelChooserTranslationTopAnimator.setDuration(LEVEL_CHOOSER_ANIM_TIME);
                levelChooserTranslationTopAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        levelChooserIsVisible = true;
                        levelChooserAnimInProgress = false;
                        levelListFragment.startBinding();
                        levelListFragment.enableClickOnLevel();
                        levelListFragment.scrollToCurrentLevel();
                        levelListFragment.refreshList();
                    }
                });
                levelChooserTranslationTopAnimator.start();
            }
        } else {
            getBottomBar().setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(menuItem.ordinal());
        }
    }

    /**
     * Whatever the current item, this jumps to the LEARNING page without animation and records
     * LEARNING. The level chooser container itself is moved only by hideLevelChooser.
     */
    @UiThread
    public void hideFragments() {
        if (currentMenuItem != null && currentMenuItem.equals(BottomBarView.MenuItem.LEVEL_CHOOSER)) {
            currentMenuItem = BottomBarView.MenuItem.LEARNING;
            viewPager.setCurrentItem(currentMenuItem.ordinal(), false);
        } else {
            currentMenuItem = BottomBarView.MenuItem.LEARNING;
            viewPager.setCurrentItem(currentMenuItem.ordinal(), false);
        }
    }

    /**
     * True before any menu item has been chosen, because currentMenuItem is then null.
     */
    public boolean isIsland() {
        return currentMenuItem == null || currentMenuItem.equals(BottomBarView.MenuItem.LEARNING);
    }

    /**
     * Has no effect until the pager adapter exists; after that it stores the island id and empties
     * the level list.
     */
    public void refreshLevelListWhenMonsterSuccess(int currentIslandID) {
        if (adapter != null) {
            app.setLastVisitedIsland(currentIslandID);
            levelListFragment.clearLevelList();
        }
    }

    /**
     * Slides the container back to its parked offset over 500 ms. The callback runs before the
     * container is hidden. If a slide is already running, or the container is not bound, the call
     * is ignored and endListener is never called.
     */
    public void hideLevelChooser(SimpleSuccessCallback endListener) {
        if (!levelChooserAnimInProgress) {
            if (levelChooserContainer != null) {
                levelChooserAnimInProgress = true;
                ObjectAnimator levelChooserTranslationBottomAnimator = ObjectAnimator.ofFloat(
                        levelChooserContainer,
                        View.TRANSLATION_Y,
                        UiUtils.getHeight(this) + notchSize);
                levelChooserTranslationBottomAnimator.setDuration(500);
                levelChooserTranslationBottomAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        levelChooserAnimInProgress = false;
                        if (endListener != null) {
                            endListener.success();
                        }
                        levelChooserIsVisible = false;
                        levelChooserContainer.setVisibility(View.GONE);
                    }
                });
                levelChooserTranslationBottomAnimator.start();
            }
        }
    }

    /**
     * The annotation runs the callback on a background thread, so it must not touch views.
     */
    @Background
    void runCallback(SimpleSuccessCallback callback) {
        callback.success();
    }

    @Subscribe
    public void onClassRoomJoinOrLeft(ClassRoomJoinOrLeaveEvent event) {

        // On a leave, this value is kept for the next page selection; on a join, it is cleared
        // just below after the profile gets the user.
        hasToRefreshIsland = event.isHasToRefreshIslandOnNextStart();

        if (event.isJoin()) {
            ((ProfileFragment) adapter.getPage(PROFILE_POSITION)).setNewUserForRefresh(app.getCurrentUser());
            hasToRefreshIsland = false;
            notificationHelper.clear();

            // An immediate island reload is triggered only while the island tab is selected.
            if (selectedPagePosition == 0) {
                if (event.isHasToRefreshIslandImmediately())
                    ServiceBus.triggerEvent(new ReloadIslandEvent());
            }

            // Failures while building or showing the join info bar are logged and do not stop the
            // profile refresh below.
            try {
                if (getTitleFromClassroom(event.getClassRoom()) != null && !event.isShowOnboarding())
                    notificationHelper.showInfoBar(new NotificationDTO(NotificationType.CLASSROOM_JOIN_TO_CLASS, "ic_notification_teacher", getTitleFromClassroom(event.getClassRoom()), getDescriptionForNotification()), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for both join and leave, so the profile always opens its classroom sub-page after
        // such an event.
        refreshProfile(true);
    }

    @Subscribe
    public void onClassroomPagerActivityResumedEvent(TogglIsDropdownNotificationDelayed event) {
        // Read back through isHasToDelayDropdownNotifications.
        hasToDelayDropdownNotifications = event.isHasToDelayDropdownNotifications();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Builds the pager synchronously if a result arrives before the delayed init has run.
        if (adapter == null)
            initViewPagerSync();
        if (adapter.getPage(viewPager.getCurrentItem()) instanceof ProfileFragment)
            adapter.getPage(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);

        // Placement-test results go to the level list only while the chooser is fully shown.
        if (requestCode == StartFragment.PLACEMENT_TEST_REQUEST) {
            if (levelChooserIsVisible)
                levelListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public UxShopFragment getShop() {
        return getShopFragment();
    }

    @Override
    public UxShopFragment getShopFragment() {
        // Returns null before the adapter exists or when page 3 is not a UxShopFragment.
        return (adapter != null && adapter.getPage(SHOP_POSITION) instanceof UxShopFragment) ? (UxShopFragment) adapter.getPage(SHOP_POSITION) : null;
    }

    /**
     * Resolves at once if the shop page exists. Otherwise the deferred is stored for
     * initViewPagerSync to resolve. If the adapter exists but page 3 is not yet created, the
     * deferred waits for the next initViewPagerSync call.
     */
    public Promise<UxShopFragment, Object, Object> getShopWithGuarantee() {
        DeferredObject<UxShopFragment, Object, Object> deferred = new DeferredObject<>();

        if (adapter == null || adapter.getPage(SHOP_POSITION) == null) {
            shopDeferred = deferred;

        } else if (deferred.isPending()) {
            deferred.resolve((UxShopFragment) adapter.getPage(SHOP_POSITION));
        }

        deferred.promise();

        return deferred;
    }

    public abstract void handleDeeplink();

    public boolean isHasToDelayDropdownNotifications() {
        return hasToDelayDropdownNotifications;
    }

    public boolean isHasToRefreshIsland() {
        return hasToRefreshIsland;
    }

    public void setHasToRefreshIsland(boolean hasToRefreshIsland) {
        this.hasToRefreshIsland = hasToRefreshIsland;
    }

    /**
     * Fades the loading view out over 500 ms when animations are enabled, otherwise removes it at
     * once. Clearing the reference makes launchIslandLoadingViewIsVisible return false. Nothing
     * happens before the views are bound.
     */
    public void clearLaunchIslandLoadingView() {
        if (root != null) {
            if (UiUtils.isAnimationEnabled(this)) {
                AnimationHelper.alphaFadeOutAnimation(launchIslandLoadingView, 500, new AnimationHelper.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        root.removeView(launchIslandLoadingView);
                        launchIslandLoadingView = null;
                    }
                });
            } else {
                root.removeView(launchIslandLoadingView);
                launchIslandLoadingView = null;
            }
        }
    }

    public boolean launchIslandLoadingViewIsVisible() {
        return launchIslandLoadingView != null;
    }
}
