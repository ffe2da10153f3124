/*
 * Hub that shows one island at a time. showIsland and the jump paths end in openIsland, which
 * loads the island, the level map and the student's classes in parallel with jdeferred. bind waits
 * for the pager's pages, and onIslandDone records currentIslandDTO and currentIslandLevel, binds
 * the island page, asks for each class's unread count and, on the first bind only, runs
 * handleDeeplink. currentIslandDTO and currentIslandLevel decide whether a request reloads or is
 * ignored. The classroom join flows from the code lookup through joinClass and the profile reload
 * to refreshIsland.
 */
package com.application.xeropan.game;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.ClassRoomOnboardingActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.fragments.StartFragment_;
import com.application.xeropan.interfaces.OnNameChangedCallback;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.MapIslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OpenIslandDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.ux.hud.BottomBarView;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The island hub. Loads the island of a level together with the level map, binds it into the
 * island page, jumps between islands, opens the login page over the hub, runs the classroom join
 * by code and the friend invitation, and routes deep links (openKey) once the first island is
 * shown.
 */
@EActivity(R.layout.activity_island)
public class GameActivity extends BaseIslandActivity {

    private static final String TAG = "GameActivity";

    /**
     * Request code of the monster lesson started from the level list. The result reaches this
     * activity, which forwards it to the level list.
     */
    public static final int LEVELUP_MONSTER = 5001;
    /**
     * Request code of a lesson opened by a deep link.
     */
    public static final int OPEN_LESSON_REQUEST_CODE = 5002;

    /**
     * Islands 0..12 exist. A jump past the last one is ignored.
     */
    private static final int LAST_ISLAND_ID = 12;
    /**
     * In milliseconds, as postDelayed expects: a notification fetched for a push is shown one
     * second after it arrives.
     */
    private static final int PUSH_NOTIFICATION_DELAY = 1000;

    /**
     * Together with an unfinished welcome tutorial, this makes init tell the server the tutorial
     * has ended.
     */
    @Extra
    boolean fromOnBoardingLesson;
    @Extra
    boolean isShowLogin;
    @Extra
    boolean fromSplashScreen;
    /**
     * 0 means no deep link. handleDeeplink resets it to 0, so a key is acted on at most once.
     */
    @Extra
    int openKey;
    /**
     * Read only for OPEN_LESSON_KEY, and only when greater than 0.
     */
    @Extra
    int lessonId;
    @Extra
    LessonType lessonType;
    /**
     * Matched against ClassRoom.getId() of the stored classes for OPEN_CLASSROOM_ASSIGNMENT.
     */
    @Extra
    String classRoomIdToOpen;

    /**
     * Island chosen on the level list (a monster lesson sets it before it starts), kept across
     * recreation.
     */
    @InstanceState
    int selectedLevel;

    /**
     * Sized to the bottom bar by prepareBottomNavBarMask; its clicks are swallowed by onViewClick.
     */
    @ViewById
    FrameLayout bottomNavBarMask;
    /**
     * Visible only while setScreenAndBottomBarEnabled(false) is in effect.
     */
    @ViewById
    FrameLayout clickTrap;

    @Bean
    LessonManager lessonManager;

    /**
     * Created in init. Every popup of the hub is shown through it, and closeDialogs on it closes
     * them before each popup action.
     */
    private SimplePopupHelper simplePopupHelper;
    /**
     * Non-null exactly while the login page is in fragmentContainer. showLogin, removeLogin,
     * isIslandVisible and onBackPressed all rely on this.
     */
    private StartFragment loginFragment;

    /**
     * The island last bound into the island page, or null before the first bind.
     */
    private IslandDTO currentIslandDTO;
    /**
     * -1 matches no real level, so the first showIslandPage always loads. refreshIsland falls back
     * to the app's current island while it is -1.
     */
    private int currentIslandLevel = -1;
    /**
     * Set by the first successful onIslandDone, so handleDeeplink runs once per activity instance.
     */
    private boolean deeplinkHandled;
    /**
     * Passed to the island page on each bind and reset right after, so it applies to a single
     * bind.
     */
    private boolean dialogWillAppearOnIsland;

    /**
     * One handler serves every friend-invitation request; the done and fail callbacks receive it.
     */
    private final UserProfileHandler userProfileHandler = new UserProfileHandler();

    /**
     * Runs after BaseIslandActivity.onSetContentView, so the level list exists and the pager is
     * scheduled. A dialog is expected on the island when the hub was opened for a deep link, a
     * push or a classroom join.
     */
    @AfterViews
    void init() {
        // Must exist before showLogin or any popup below can run.
        simplePopupHelper = new SimplePopupHelper();
        // The trap and the mask share one listener type, which leads to onViewClick; taps on
        // either never reach the views below.
        clickTrap.setOnClickListener(new GameActivityClickListener(this));
        bottomNavBarMask.setOnClickListener(new GameActivityClickListener(this));
        // Starts enabled, which hides the click trap and enables the bottom bar.
        setScreenAndBottomBarEnabled(true);
        // For example, a shop link gives a non-zero openKey and makes this true, so the first
        // island bind is told a dialog will follow. notificationIdFromPush is read from the parent
        // class.
        dialogWillAppearOnIsland = openKey != 0 || notificationIdFromPush > 0 || openedForClassroomJoin();

        if (isShowLogin) {
            // The login page covers the hub from the start; showIsland or back removes it.
            showLogin();
        }
        if (notificationIdFromPush > 0) {
            // The notification is fetched now and shown later by PushNotificationCallback, once
            // the island has had time to appear.
            webServerService.getNotification(notificationIdFromPush, new PushNotificationCallback());
        }
        // The flag is set only on the server's success. After a failure it stays false, and a
        // later launch from the onboarding lesson tries again.
        if (fromOnBoardingLesson && !app.getSettings().isWelcomeTutorialDone()) {
            endTutorial(new Callback<ProfileDTO>() {
                @Override
                public void success(ProfileDTO profileDTO, Response response) {
                    app.getSettings().setWelcomeTutorialDone(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d(TAG, "endTutorial failed");
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------
    // Island loading
    // ---------------------------------------------------------------------------------------

    /**
     * Shows the island the app is on (the level list's back button, a finished login).
     */
    @Override
    public void showIsland() {
        // The level comes from app.getCurrentIsland(), not from selectedLevel.
        showIsland(app.getCurrentIsland());
    }

    /**
     * Closes the login page and the level chooser, selects the island page and loads the island
     * of the level unless it is the one already shown.
     */
    public void showIsland(int level) {
        // The login page is removed first, so the island is not hidden under it.
        removeLogin();
        // Recorded even when the level is already shown, because onActivityResult reads it after a
        // monster lesson.
        selectedLevel = level;
        if (levelChooserIsVisible) {
            // The island page is shown only after the chooser has finished hiding, through the
            // callback.
            hideLevelChooser(new GameActivityShowIslandPageCallback(this, level));
        } else {
            showIslandPage(level);
        }
    }

    void showIslandPage(int level) {
        showIslandFragment();
        if (getBottomBar() != null) {
            getBottomBar().setSelectedItem(BottomBarView.MenuItem.LEARNING);
        }
        // A load happens when nothing has been bound yet, when another level is asked for, or when
        // hasToRefreshIsland is set. With level 3 shown, asking for level 3 without the flag sends
        // no request.
        if (currentIslandDTO == null || currentIslandLevel != level || hasToRefreshIsland) {
            IslandFragment islandFragment = getIslandFragment();
            // The loading animation plays only when switching from a bound island to another
            // level, not on the first load or a refresh of the same level.
            if (islandFragment != null && currentIslandDTO != null && currentIslandLevel != level) {
                islandFragment.startNextLevelLoadingAnim(level);
            }
            openIsland(level);
        }
    }

    /**
     * Fetches the island and the level map together. Both results arrive in onIslandAndMapLoaded,
     * a failure of either in onIslandLoadFailed.
     */
    @Background
    protected void openIsland(int actualLevel) {
        Promise<IslandDTO, RetrofitError, Object> islandPromise = fetchIsland(actualLevel);
        Promise<MapDTO, RetrofitError, Object> mapPromise = levelListFragment.getMap();
        // when() joins the three promises. done receives MultipleResults in argument order
        // (island, map, classes); fail fires on the first rejection. fetchClassRooms never
        // rejects, so only an island or map failure reaches fail.
        new DefaultDeferredManager().when(islandPromise, mapPromise, fetchClassRooms())
                .done(new GameActivityIslandAndMapLoadedCallback(this, actualLevel))
                .fail(new GameActivityIslandLoadFailedCallback(this, actualLevel));
    }

    private Promise<IslandDTO, RetrofitError, Object> fetchIsland(int level) {
        // The Retrofit callback settles the deferred, so the request can take part in when().
        final Deferred<IslandDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        webServerService.getThematicsByLevel(level, new Callback<IslandDTO>() {
            @Override
            public void success(IslandDTO islandDTO, Response response) {
                deferred.resolve(islandDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });
        return deferred.promise();
    }

    /**
     * The student's classes (the island's classroom cards), kept in ClassRoomDataHolder. Resolves
     * with null for a user who is no student, and when the classes cannot be loaded: the island
     * is then shown with the classes known before.
     */
    private Promise<List<ClassRoom>, RetrofitError, Object> fetchClassRooms() {
        final Deferred<List<ClassRoom>, RetrofitError, Object> deferred = new DeferredObject<>();
        Student student = app.getStudent();
        if (student == null) {
            // resolve returns the deferred itself. Its promise is already resolved, so when() does
            // not wait for classes for a user who is no student.
            return deferred.resolve(null).promise();
        }
        classRoomWebServerService.getClassesByStudent(student.getId(), student.getToken(), new Callback<List<ClassRoom>>() {
            @Override
            public void success(List<ClassRoom> classRooms, Response response) {
                // The holder is updated before resolving, so onIslandDone, which reads
                // ClassRoomDataHolder, gets the fresh list.
                ClassRoomDataHolder.setClassRooms(classRooms);
                deferred.resolve(classRooms);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "classes of the student could not be loaded");
                // Resolving with null instead of rejecting keeps a classes failure from failing
                // the island load; the holder keeps its earlier list.
                deferred.resolve(null);
            }
        });
        return deferred.promise();
    }

    private Promise<ProfileDTO, RetrofitError, Object> fetchProfile() {
        final Deferred<ProfileDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                deferred.resolve(profileDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });
        return deferred.promise();
    }

    /**
     * results: 0 = IslandDTO, 1 = MapDTO, 2 = the student's classes. An island not seen before
     * gets the new-island popup, and the island page waits for it.
     */
    void onIslandAndMapLoaded(int level, MultipleResults results) {
        IslandDTO islandDTO = (IslandDTO) results.get(0).getResult();
        MapDTO map = (MapDTO) results.get(1).getResult();
        // Map islands are keyed "island_" plus the level, so level 4 looks up "island_4". Without
        // a map there is no new-island popup.
        MapIslandDTO mapIsland = map != null ? map.findMapIsland("island_" + level) : null;
        // The popup needs an unseen island and an island already bound in this activity. The first
        // island after launch never gets it, because currentIslandDTO is still null.
        boolean newIsland = mapIsland != null && !mapIsland.isSeenBefore() && currentIslandDTO != null;
        // Combined with OR, so a dialog expected since init is not forgotten.
        dialogWillAppearOnIsland = dialogWillAppearOnIsland || newIsland;
        app.setLastVisitedIsland(level);
        bind(level, islandDTO);
        if (newIsland) {
            // bind is @UiThread and may also wait for the pager, so the popup can appear before
            // the island page is bound.
            showNewIslandPopup(level);
        }
    }

    /**
     * Refresh of the shown island together with the user (classroom join, reload event).
     * results: 0 = IslandDTO, 1 = ProfileDTO, 2 = the student's classes.
     */
    void onIslandAndUserRefreshed(int level, MultipleResults results) {
        IslandDTO islandDTO = (IslandDTO) results.get(0).getResult();
        ProfileDTO profileDTO = (ProfileDTO) results.get(1).getResult();
        // Only a valid profile with a user replaces the app's user. The island is bound either
        // way.
        if (profileDTO != null && profileDTO.isValid() && profileDTO.getUser() != null) {
            app.setUser(profileDTO.getUser());
        }
        // The same bind path as a normal load, so onIslandDone also updates the unread counts and
        // the stored island.
        bind(level, islandDTO);
    }

    void onIslandLoadFailed(final int level, OneReject reject) {
        String errorMessage = "";
        // The text is the RetrofitError cause's toString(). Any other rejection, or a missing
        // cause, leaves "".
        if (reject != null && reject.getReject() instanceof RetrofitError && ((RetrofitError) reject.getReject()).getCause() != null) {
            errorMessage = ((RetrofitError) reject.getReject()).getCause().toString();
        }
        // The full-screen loading is hidden before the dialog, so the dialog is not covered.
        hideFullScreenLoading(null, false);
        handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                // Retry runs the full three-way load again for the same level.
                openIsland(level);
            }

            @Override
            public void onCancel() {
                IslandFragment islandFragment = getIslandFragment();
                if (islandFragment != null) {
                    // Cancel hands the failure to the island page, which keeps whatever it showed
                    // before.
                    islandFragment.handleIslandLoadingError();
                }
            }
        }));
    }

    /**
     * The island is bound once the pager's pages exist. The pager creates them on its first layout
     * pass after the adapter is set, so a bind arriving before that waits for the pager's queue.
     */
    @UiThread
    void bind(final int level, final IslandDTO islandDto) {
        // A null shop page marks a pager that has not built its pages yet. The bind reposts itself
        // to viewPager's queue until the page exists. With no adapter at all, it goes straight on.
        if (adapter != null && adapter.getPage(SHOP_POSITION) == null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    bind(level, islandDto);
                }
            });
            return;
        }
        // onIslandDone runs once getShopWithGuarantee resolves, with the level and island captured
        // here.
        getShopWithGuarantee().done(new GameActivityIslandDoneCallback(this, level, islandDto));
    }

    void onIslandDone(int level, IslandDTO islandDTO, Object shop) {
        // A finishing activity drops the result without touching any state.
        if (isFinishing()) {
            return;
        }
        IslandFragment islandFragment = getIslandFragment();
        // Without an island page or an island, nothing is stored. currentIslandDTO keeps its old
        // value, so the next showIslandPage for this level loads again.
        if (islandFragment == null || islandDTO == null) {
            return;
        }
        // The level and island are stored before the page is bound; hasToRefreshIsland is cleared
        // because this bind satisfies it.
        currentIslandDTO = islandDTO;
        currentIslandLevel = level;
        hasToRefreshIsland = false;
        List<ClassRoom> classRooms = ClassRoomDataHolder.getClassRooms();
        // The classes come from the holder, which fetchClassRooms may just have refreshed, or
        // which may hold the previous list.
        islandFragment.bind(level, islandDTO, classRooms, dialogWillAppearOnIsland);
        clearLaunchIslandLoadingView();
        hideFullScreenLoading(null, false);
        if (classRooms != null) {
            for (ClassRoom classRoom : classRooms) {
                // One unread-count request per class, each tagged with the level that was bound,
                // so a late answer can be matched to the island.
                getUnreadMessageByClassId(classRoom, level);
            }
        }
        if (!deeplinkHandled) {
            deeplinkHandled = true;
            isFirstStart = false;
            // isFirstStart is cleared at the same moment, on the first successful bind.
            handleDeeplink();
        }
        dialogWillAppearOnIsland = false;
    }

    /**
     * Reloads the shown island and the user, e.g. after a classroom join.
     */
    public void refreshIsland() {
        // Before any bind, currentIslandLevel is -1, so the app's current island is reloaded
        // instead.
        int level = currentIslandLevel >= 0 ? currentIslandLevel : app.getCurrentIsland();
        // The profile takes the place of the map; the classes are fetched as in openIsland.
        // Results are joined the same way, in argument order.
        new DefaultDeferredManager().when(fetchIsland(level), fetchProfile(), fetchClassRooms())
                .done(new GameActivityIslandAndUserRefreshedCallback(this, level))
                .fail(new GameActivityIslandLoadFailedCallback(this, level));
    }

    @Subscribe
    public void onReloadIslandEvent(ReloadIslandEvent event) {
        // The event is handed to the main looper, so the thread that posted it never runs the
        // reload.
        new Handler(Looper.getMainLooper()).post(new GameActivityRunnable(this));
    }

    private void showNewIslandPopup(int level) {
        // The title resource is looked up by a name built from the level; level 4 gives
        // "island_level_title_4".
        simplePopupHelper.showWordInfoDialog(this,
                getResources().getString(UiUtils.getStringResName(this, "island_level_title_" + level)),
                getResources().getString(R.string.new_island_popup_message));
    }

    // ---------------------------------------------------------------------------------------
    // Island jump
    // ---------------------------------------------------------------------------------------

    /**
     * Tap on the island's monster thematic. An opened next island is jumped to at once. Otherwise
     * a PRO user may jump without the monster, and everyone else is told how many stars are
     * missing.
     */
    public void showNewIslandWithAnimation(int newIslandId) {
        // Ids above 12 or no bound island end the tap without any effect.
        if (newIslandId > LAST_ISLAND_ID || currentIslandDTO == null) {
            return;
        }
        // An opened next island takes priority over PRO. The PRO check decides only when the
        // island is still closed.
        if (currentIslandDTO.isNextIslandIsOpened()) {
            performIslandJump(newIslandId);
        } else if (salesFlowManager.isUserPro()) {
            // The PRO popup carries the target island. The not-enough-stars popup below carries
            // the current level.
            showJumpPopUpWithProOption(currentIslandDTO.getStarsForChangeLevel(), newIslandId);
        } else {
            showNotEnoughStarsForJumpPopUp(currentIslandDTO.getStarsForChangeLevel(), currentIslandLevel);
        }
    }

    @UiThread
    protected void performIslandJump(int newLevel) {
        // Recorded so a monster-lesson result refers to the island being jumped to.
        selectedLevel = newLevel;
        IslandFragment islandFragment = getIslandFragment();
        if (islandFragment != null) {
            islandFragment.startNextLevelLoadingAnim(newLevel);
        }
        if (getBottomBar() != null) {
            getBottomBar().setSelectedItem(BottomBarView.MenuItem.LEARNING);
        }
        // No server call is needed here, because the island is already open.
        openIsland(newLevel);
    }

    /**
     * Opens the next island on the server first (the PRO jump without the monster lesson), then
     * loads it.
     */
    @UiThread
    protected void performIslandLevelUpWithoutMonster(int newLevel) {
        selectedLevel = newLevel;
        IslandFragment islandFragment = getIslandFragment();
        if (islandFragment != null) {
            islandFragment.startNextLevelLoadingAnim(newLevel);
        }
        // Unlike performIslandJump, the island is opened on the server before it is loaded.
        runCallback(new GameActivityOpenIslandOnServerCallback(this, newLevel));
    }

    void openIslandOnServer(final int newLevel) {
        webServerService.openIsland(new OpenIslandDTO(newLevel), new Callback<Boolean>() {
            @Override
            public void success(Boolean opened, Response response) {
                // Any success reply clears the level list and loads the island; the returned
                // Boolean is not read.
                levelListFragment.clearLevelList();
                openIsland(newLevel);
            }

            @Override
            public void failure(RetrofitError error) {
                // Same message rule as onIslandLoadFailed: the cause's toString(), or "".
                String errorMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
                handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // Retry repeats the server open, not just the load.
                        openIslandOnServer(newLevel);
                    }

                    @Override
                    public void onCancel() {
                        IslandFragment islandFragment = getIslandFragment();
                        if (islandFragment != null) {
                            islandFragment.handleIslandLoadingError();
                        }
                    }
                }));
            }
        });
    }

    @UiThread
    public void showJumpPopUpWithProOption(int neededStars, int level) {
        UXDialogManager dialog = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.island_jump_pro_popup_title))
                .setMessage(getResources().getString(R.string.island_jump_pro_popup_message, neededStars))
                .setNextButtonText(getResources().getString(R.string.island_jump_pro_popup_button))
                .setNextButtonListener(new GameActivityLevelUpWithoutMonsterConfirmedCallback(this, level))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, dialog, true);
    }

    /**
     * The list from the dialog listener is not read; the dialogs close before the no-monster
     * level-up starts.
     */
    void onLevelUpWithoutMonsterConfirmed(int level, List list) {
        simplePopupHelper.closeDialogs();
        performIslandLevelUpWithoutMonster(level);
    }

    @UiThread
    public void showNotEnoughStarsForJumpPopUp(int neededStars, int actualLevel) {
        UXDialogManager dialog = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.island_not_enough_stars_popup_title))
                .setMessage(getResources().getString(R.string.island_not_enough_stars_popup_message, neededStars))
                .setNextButtonText(getResources().getString(R.string.island_not_enough_stars_popup_button))
                .setNextButtonListener(new GameActivityNotEnoughStarsGetProChosenCallback(this, actualLevel))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, dialog, true);
    }

    /**
     * The not-enough-stars popup offers PRO, which lets the user jump without stars.
     */
    void onNotEnoughStarsGetProChosen(int actualLevel, List list) {
        simplePopupHelper.closeDialogs();
        showShop();
    }

    // ---------------------------------------------------------------------------------------
    // Level list
    // ---------------------------------------------------------------------------------------

    public void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    /**
     * The monster lesson can only open the island right after the current one. Islands further
     * away get the level jump popup instead.
     */
    public boolean shouldShowPopupOnLevelList(int position) {
        // For a current island of 2, positions up to 3 go on without the popup, and positions 4
        // and above get it.
        return position > app.getCurrentUser().getCurrentIsland() + 1;
    }

    @UiThread
    public void showLevelJumpPopUp() {
        UXDialogManager dialog = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.level_jump_popup_title))
                .setMessage(getResources().getString(R.string.level_jump_popup_message))
                .setNextButtonText(getResources().getString(R.string.level_jump_popup_button))
                .setNextButtonListener(new GameActivityBackToCurrentIslandChosenCallback(this, app.getCurrentIsland()))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, dialog, true);
    }

    /**
     * The level jump popup leads back to the current island.
     */
    void onBackToCurrentIslandChosen(int level, List list) {
        simplePopupHelper.closeDialogs();
        showIsland(level);
    }

    // ---------------------------------------------------------------------------------------
    // Login page over the hub
    // ---------------------------------------------------------------------------------------

    public void showLogin() {
        // At most one login page; a second call while it is shown does nothing.
        if (loginFragment != null) {
            return;
        }
        loginFragment = StartFragment_.builder().stateParam(StartFragment.State.START).build();
        // The container is made visible before the commit, so the page appears in a visible
        // container.
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), loginFragment);
        // commitAllowingStateLoss avoids the exception a commit raises after onSaveInstanceState,
        // at the cost of the change being lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void removeLogin() {
        if (loginFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(loginFragment);
            transaction.commitAllowingStateLoss();
            // The field is cleared and the container hidden in the same step, keeping
            // loginFragment != null equal to a shown login page.
            loginFragment = null;
            fragmentContainer.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Deep links
    // ---------------------------------------------------------------------------------------

    /**
     * Runs once, after the first island is shown. The key is consumed.
     */
    @Override
    public void handleDeeplink() {
        int key = openKey;
        // The key is cleared before dispatch, so a later call finds 0 and returns at once.
        openKey = 0;
        if (key == 0) {
            return;
        }
        // These four keys all open the shop.
        if (key == SplashActivity.OPEN_SHOP_KEY || key == SplashActivity.OPEN_FREE_SHOP_ITEMS_KEY
                || key == SplashActivity.OPEN_SUBSCRIPTION_SETTINGS || key == SplashActivity.OPEN_SHORTCUT_KEY) {
            showShop();
        } else if (key == SplashActivity.OPEN_LESSON_KEY) {
            // A lesson link without a positive lessonId does nothing.
            if (lessonId > 0) {
                openLesson(lessonId);
            }
        } else if (key == SplashActivity.OPEN_PROFILE_KEY || key == SplashActivity.OPEN_INVITE_KEY) {
            showProfileFragment();
        } else if (key == SplashActivity.OPEN_PROFILE_NOTIFICATIONS) {
            showProfileFragment();
            showNotificationsScreen();
        } else if (key == SplashActivity.OPEN_LEAGUE) {
            showProfileFragment();
            showLeagueScreen();
        } else if (key == SplashActivity.OPEN_EXPRESSION_LEARNER_KEY || key == SplashActivity.OPEN_START_PRACTICE_KEY
                || key == SplashActivity.OPEN_CATALOGUE) {
            showLibraryFragment();
        } else if (key == SplashActivity.FRIEND_INVITE_KEY) {
            // The code stays in settings until onUserDone clears it.
            if (app.getSettings().getInvitationCode() != null) {
                getProfileForFriendInvitation(app.getSettings().getInvitationCode());
            }
        } else if (key == SplashActivity.OPEN_CLASSROOM_JOIN) {
            // true sends the join through the confirmation popup.
            handleClassroomJoin(true);
        } else if (key == SplashActivity.OPEN_CLASSROOM_ASSIGNMENT) {
            openClassRoom(classRoomIdToOpen);
        }
    }

    private void openLesson(int id) {
        webServerService.getLesson(id, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                // A null or invalid lesson is dropped without any message.
                if (lessonDTO == null || !lessonDTO.isValid()) {
                    return;
                }
                // A lesson started this way reports back with OPEN_LESSON_REQUEST_CODE; a locked
                // lesson opens the shop instead.
                lessonManager.startLesson(GameActivity.this, lessonDTO, OPEN_LESSON_REQUEST_CODE, new LessonManager.LessonCallback() {
                    @Override
                    public void onLessonLocked() {
                        showShop();
                    }

                    @Override
                    public void onLessonStarted() {
                        Log.d(TAG, "lesson opened from link: " + lessonDTO.getName());
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "lesson from link could not be loaded");
            }
        });
    }

    /**
     * Shows the classrooms of the profile page and opens the classroom of the link, if the user
     * is a member of it.
     */
    private void openClassRoom(String classRoomId) {
        // The class screens open even when no stored class matches the id.
        showMyClassesFragment();
        showClassRoomScreen();
        List<ClassRoom> classRooms = ClassRoomDataHolder.getClassRooms();
        if (classRoomId == null || classRooms == null) {
            return;
        }
        for (ClassRoom classRoom : classRooms) {
            if (classRoomId.equals(classRoom.getId())) {
                // Only the first class with an equal id is opened, on page 0.
                ClassRoomPagerActivity_.intent(this).classRoom(classRoom).startingPage(0).openedFromIsland(true).start();
                return;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Pushes
    // ---------------------------------------------------------------------------------------

    /**
     * A CEO message goes to the island's CEO bubble; any other notification is shown by the base.
     */
    @UiThread
    @Override
    public void showNotification(NotificationDTO notification) {
        IslandFragment islandFragment = getIslandFragment();
        // A CEO message goes to the base class too when there is no island page.
        if (notification != null && notification.getType() == NotificationType.CEO_MESSAGE && islandFragment != null) {
            islandFragment.showRefreshedCeoMessage(notification);
        } else {
            super.showNotification(notification);
        }
    }

    /**
     * Receives the notification a push opened the hub with and shows it a moment later, when the
     * island is on screen.
     */
    class PushNotificationCallback implements Callback<NotificationDTO> {
        @Override
        public void success(NotificationDTO notificationDTO, Response response) {
            if (notificationDTO != null) {
                // Shown PUSH_NOTIFICATION_DELAY ms later on the main thread. A null body shows
                // nothing.
                new Handler(Looper.getMainLooper()).postDelayed(new GameActivityNotificationRunnable(this, notificationDTO), PUSH_NOTIFICATION_DELAY);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, "push notification could not be loaded");
        }

        void showNotification(NotificationDTO notificationDTO) {
            // Skipped if the activity is finishing by the time the delayed task runs.
            if (!isFinishing()) {
                GameActivity.this.showNotification(notificationDTO);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Friend invitation
    // ---------------------------------------------------------------------------------------

    @Background
    void getProfileForFriendInvitation(String inviter) {
        final Deferred<UserDTO, String, Object> deferred = new DeferredObject<>();
        // done and fail are attached before the request, so whichever settles the deferred reaches
        // userProfileHandler; no name callback is passed.
        deferred.promise()
                .done(new GameActivityUserDoneCallback(userProfileHandler, null))
                .fail(new GameActivityFailCallback(userProfileHandler));
        // The inviter's code goes as a one-element list, together with the stored invitation
        // token.
        webServerService.getProfileForFriendInvitation(Collections.singletonList(inviter), app.getSettings().getInvitationToken(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid() && profileDTO.getUser() != null) {
                    deferred.resolve(profileDTO.getUser());
                } else {
                    // The rejection text is the server's error message, or "" when there is none.
                    deferred.reject(profileDTO != null && profileDTO.getErrorMessage() != null ? profileDTO.getErrorMessage() : "");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error != null && error.getCause() != null ? error.getCause().toString() : "");
            }
        });
    }

    /**
     * Takes a user returned by the server (friend invitation) into the app, and reports errors of
     * that request.
     */
    class UserProfileHandler {

        void onUserDone(OnNameChangedCallback onNameChangedCallback, UserDTO user) {
            app.setUser(user);
            // The code is cleared after the user is taken over, so the invitation is not processed
            // again.
            app.getSettings().setInvitationCode(null);
            if (onNameChangedCallback != null) {
                onNameChangedCallback.onNameChanged(user.getName());
            }
            // The profile refresh is posted to the main looper because this may run on the
            // request's thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new GameActivityRefreshSuccessCallback(UserProfileHandler.this).success();
                }
            });
        }

        void refresh() {
            // The profile page is refreshed only when it exists and is a ProfileFragment; the
            // confirmation message is shown either way.
            if (adapter != null && adapter.getPage(PROFILE_POSITION) instanceof ProfileFragment) {
                ((ProfileFragment) adapter.getPage(PROFILE_POSITION)).setNewUserForRefresh(app.getCurrentUser());
            }
            showMessage(getResources().getString(R.string.friend_invitation_accepted));
        }

        void showError(String message) {
            // Errors also go through the main looper.
            new Handler(Looper.getMainLooper()).post(new GameActivityStringRunnable(this, message));
        }

        void showMessage(String message) {
            // A null or empty message shows nothing, as does a finishing activity.
            if (!isFinishing() && message != null && !message.isEmpty()) {
                simplePopupHelper.showWordInfoDialog(GameActivity.this, message);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Classroom join by code
    // ---------------------------------------------------------------------------------------

    /**
     * Looks the stored classroom code up. A join from an invitation link is confirmed in a popup
     * first; a join pending from before a restart starts at once.
     */
    @Background
    void handleClassroomJoin(boolean fromInvitation) {
        String code = app.getSettings().getClassRoomCode();
        // Without a stored code there is nothing to look up.
        if (code == null) {
            return;
        }
        classRoomWebServerService.getClassByCode(code, new ClassroomLookupCallback(fromInvitation));
    }

    class ClassroomLookupCallback implements Callback<ClassRoom> {
        private final boolean fromInvitation;

        ClassroomLookupCallback(boolean fromInvitation) {
            this.fromInvitation = fromInvitation;
        }

        @Override
        public void success(ClassRoom classRoom, Response response) {
            // A reply without a class ends the flow quietly.
            if (classRoom == null) {
                return;
            }
            if (fromInvitation) {
                showClassroomJoinPopup(classRoom);
            } else {
                joinOrChooseName(classRoom);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // The retry keeps fromInvitation, so a retried invitation still asks for confirmation.
            ClassRoomErrorHandler.handleError(error, GameActivity.this, new ClassroomRetryFlagCallback(this, fromInvitation));
        }

        void retryClassroomJoin(boolean fromInvitation) {
            handleClassroomJoin(fromInvitation);
        }
    }

    @UiThread
    void showClassroomJoinPopup(ClassRoom classroom) {
        // A class without a teacher puts "" into the title.
        String teacherName = classroom.getTeacher() != null ? classroom.getTeacher().getFullName() : "";
        UXDialogManager dialog = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.join_to_classroom_popup_title, teacherName))
                .setMessage(getResources().getString(R.string.join_to_classroom_popup_description))
                .setNextButtonText(getResources().getString(R.string.join_to_classroom_popup_button))
                .setCancelButtonText(getResources().getString(R.string.join_to_classroom_popup_cancel_button))
                .setNextButtonListener(new GameActivityRoomDialogNextCallback(this, classroom))
                .setCancelCallback(new GameActivityDialogCancelCallback(this))
                .build();
        simplePopupHelper.showUXDialog(this, dialog, true);
    }

    void onClassRoomDialogNext(ClassRoom classRoom, List list) {
        simplePopupHelper.closeDialogs();
        joinOrChooseName(classRoom);
    }

    /**
     * As the join dialog does it: a user without a name goes to the class onboarding's name
     * chooser, which joins the class itself; anyone else joins here.
     */
    private void joinOrChooseName(ClassRoom classRoom) {
        String name = app.getCurrentUser().getName();
        // A blank name such as "  " counts as no name.
        if (name == null || name.trim().isEmpty()) {
            // The pending join is cleared before the onboarding takes over, so it is not offered
            // again at the next start.
            app.getSettings().setClassRoomCode(null);
            app.getSettings().setNeedsToJoinClassAfterRestart(false);
            ClassRoomOnboardingActivity_.intent(this).classRoom(classRoom).start();
            return;
        }
        // The loading covers the screen until the join or the profile reload ends.
        showFullScreenLoading(200, 0.5f);
        startJoinRequest(classRoom);
    }

    /**
     * Declining the join forgets the code, so it is not offered again.
     */
    void onDialogCancel() {
        simplePopupHelper.closeDialogs();
        app.getSettings().setClassRoomCode(null);
        app.getSettings().setNeedsToJoinClassAfterRestart(false);
    }

    @Background
    void startJoinRequest(ClassRoom classroom) {
        // The join needs the class code, the user id and the access token.
        classRoomWebServerService.joinClass(classroom.getCode(), app.getCurrentUser().getId(), app.getAccessToken(), new JoinRequestCallback(classroom));
    }

    class JoinRequestCallback implements Callback<Student> {
        private final ClassRoom classRoom;

        JoinRequestCallback(ClassRoom classRoom) {
            this.classRoom = classRoom;
        }

        @Override
        public void success(Student student, Response response) {
            // A successful join goes on to reload the profile; the loading stays up.
            getProfile(student, classRoom);
        }

        @Override
        public void failure(RetrofitError error) {
            // The loading is hidden before the error handler, whose retry reaches onRetryRoom.
            hideFullScreenLoading(null, false);
            ClassRoomErrorHandler.handleError(error, GameActivity.this, new ClassroomRetryRoomCallback(this, classRoom));
        }

        void onRetryRoom(ClassRoom classRoom) {
            // A retry shows the loading again and repeats only the join request.
            showFullScreenLoading(200, 0.5f);
            startJoinRequest(classRoom);
        }
    }

    /**
     * Reloads the user after the join, so the membership shows everywhere.
     */
    @Background
    public void getProfile(Student student, ClassRoom classroom) {
        final Deferred<ProfileDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        // The student and the class are passed to both callbacks, so success and failure both know
        // which join they belong to.
        deferred.promise()
                .done(new GameActivityStudentDoneCallback(this, student, classroom))
                .fail(new GameActivityStudentFailCallback(this, student, classroom));
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                deferred.resolve(profileDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });
    }

    void onStudentDone(Student student, ClassRoom classRoom, ProfileDTO profileDTO) {
        if (profileDTO != null && profileDTO.isValid() && profileDTO.getUser() != null) {
            // The user is replaced only by a valid profile.
            app.setUser(profileDTO.getUser());
        }
        // The student is stored, and the join completes even when the profile reply was unusable.
        app.setStudent(student);
        doOnSuccessFullJoin(student, classRoom);
    }

    void onStudentFail(final Student student, final ClassRoom classRoom, RetrofitError error) {
        hideFullScreenLoading(null, false);
        String errorMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
        // Only a retry action is given; it reloads the profile without joining again.
        handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                getProfile(student, classRoom);
            }
        }));
    }

    /**
     * The join is announced to the hub (profile classrooms; the info bar waits for the end of the
     * onboarding), the island reloads with the new classroom and the class onboarding goes on with
     * the topic chooser.
     */
    @UiThread
    void doOnSuccessFullJoin(Student student, ClassRoom classroom) {
        hideFullScreenLoading(null, false);
        // The code and the restart flag are cleared, so no join is pending any more.
        app.getSettings().setClassRoomCode(null);
        app.getSettings().setNeedsToJoinClassAfterRestart(false);
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, classroom, true));
        // Reloads the island, the user and the classes, so the new class appears on the island.
        refreshIsland();
        ClassRoomOnboardingActivity_.intent(this).classRoom(classroom).joined(true).start();
    }

    public boolean openedForClassroomJoin() {
        // Both conditions are needed: a stored code, and either the join link or a join pending
        // since a restart. A code with openKey 0 and no pending flag gives false.
        return app.getSettings().getClassRoomCode() != null
                && (openKey == SplashActivity.OPEN_CLASSROOM_JOIN || app.getSettings().isNeedsToJoinClassAfterRestart());
    }

    // ---------------------------------------------------------------------------------------
    // Classroom unread messages
    // ---------------------------------------------------------------------------------------

    @Background
    void getUnreadMessageByClassId(final ClassRoom classroom, final int islandLevel) {
        // A class without a chat room gets no request.
        if (classroom.getChatRoomId() == null) {
            return;
        }
        classRoomChatService.getUnreadMessageCount(classroom.getChatRoomId(), new Callback<Integer>() {
            @Override
            public void success(Integer count, Response response) {
                // A null count is treated as 0.
                updateIslandItem(classroom, islandLevel, count != null ? count : 0);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "unread count of " + classroom.getId() + " could not be loaded");
            }
        });
    }

    /**
     * Applied only while the island the count was asked for is still shown.
     */
    @UiThread
    void updateIslandItem(ClassRoom classroom, int islandLevel, int unReadCount) {
        IslandFragment islandFragment = getIslandFragment();
        // The answer may arrive after a jump, so it is applied only while the page still shows the
        // level it was asked for.
        if (islandFragment != null && islandFragment.getCurrentIslandId() == islandLevel) {
            islandFragment.updateIslandItemByConversationId(classroom, unReadCount);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Screen state used by the island page
    // ---------------------------------------------------------------------------------------

    /**
     * The click trap over the whole hub takes every touch while the screen is disabled.
     */
    public void setScreenAndBottomBarEnabled(boolean enabled) {
        if (clickTrap != null) {
            // Disabling makes the trap visible so it takes every touch; enabling hides it.
            clickTrap.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
        if (getBottomBar() != null) {
            getBottomBar().setEnabled(enabled);
        }
    }

    /**
     * Touches on the click trap and on the tutorial's bottom bar mask are swallowed here.
     */
    void onViewClick(View view) {
        Log.d(TAG, "touch blocked by " + (view == clickTrap ? "clickTrap" : "bottomNavBarMask"));
    }

    public int getBottomBarHeight() {
        // Before the bar has been laid out its height is 0, so the dimension resource is used,
        // rounded to whole pixels.
        if (getBottomBar() != null && getBottomBar().getHeight() > 0) {
            return getBottomBar().getHeight();
        }
        return Math.round(getResources().getDimension(R.dimen.ux_bottom_bar_height));
    }

    /**
     * Sizes the mask to the bottom bar, so the first-thematic tutorial darkens the bar too.
     */
    public void prepareBottomNavBarMask() {
        if (bottomNavBarMask != null) {
            // The height is set on the existing layout params; requestLayout makes it take effect.
            bottomNavBarMask.getLayoutParams().height = getBottomBarHeight();
            bottomNavBarMask.requestLayout();
        }
    }

    public FrameLayout getBottomNavBarMask() {
        return bottomNavBarMask;
    }

    public boolean isDialogWillAppearOnIsland() {
        return dialogWillAppearOnIsland;
    }

    public boolean isIslandVisible() {
        // Visible means the island page is selected with neither the level chooser nor the login
        // page over it.
        return selectedPagePosition == ISLAND_POSITION && !levelChooserIsVisible && loginFragment == null;
    }

    private IslandFragment getIslandFragment() {
        // Any other page type, or no adapter yet, gives null; every caller checks for null.
        if (adapter != null && adapter.getPage(ISLAND_POSITION) instanceof IslandFragment) {
            return (IslandFragment) adapter.getPage(ISLAND_POSITION);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Results, back, exit
    // ---------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled for any resultCode, and the event always reports SUCCESS.
        if (requestCode == com.application.xeropan.fragments.LibraryFragment.RESOLVE_DAILY_LESSON) {
            // A weekly lesson started from the library's card has closed: the card's stars are re-fetched.
            ServiceBus.triggerEvent(new com.application.xeropan.core.event.DailyLessonCloseEvent(requestCode,
                    com.application.xeropan.core.event.DailyLessonCloseEvent.ResultCode.SUCCESS));
        }
        if (requestCode == LEVELUP_MONSTER) {
            // The level list is refreshed only for RESULT_OK with MINIMUM_LEVEL_REACHED true.
            // selectedLevel survives recreation through @InstanceState, so it still names the
            // monster's island.
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra(com.application.xeropan.ContentActivity.MINIMUM_LEVEL_REACHED, false)) {
                refreshLevelListWhenMonsterSuccess(selectedLevel);
            }
            // The level list receives every monster-lesson result, successful or not.
            levelListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: the login page, then the level chooser, then any page other
        // than the island. Only on the island itself does it exit.
        if (loginFragment != null) {
            removeLogin();
        } else if (levelChooserIsVisible) {
            showIsland();
        } else if (!isIsland()) {
            hideFragments();
            if (getBottomBar() != null) {
                getBottomBar().setSelectedItem(BottomBarView.MenuItem.LEARNING);
            }
        } else {
            exit();
        }
    }

    @UiThread
    public void exit() {
        // finish() runs on the main thread because of @UiThread.
        finish();
    }
}
