/*
 * Shows the thirteen level islands as a vertical RecyclerView and fetches the player's island
 * progression from the server. From the list the player can open an unlocked island, start a
 * level-up monster lesson for a locked one, or take a placement test. A fetch runs on a background
 * thread and stores the returned MapDTO in map. The adapter is then rebuilt on the UI thread from
 * the static islands table, matching each entry to the map by the name "island_" plus its id. Row
 * clicks pass through a one-shot levelsClickable gate that enableClickOnLevel must reopen before
 * the next click counts. Lessons started here come back through onActivityResult, which refetches
 * progress after a monster lesson or offers the recommended level after a placement test.
 */
package com.application.xeropan;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.adapters.LevelRecyclerAdapter;
import com.application.xeropan.adapters.LevelRecyclerAdapter_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.fallback.models.MapFallbackItemVM;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.UxDialogItemLevel;
import com.application.xeropan.models.UxDialogItemWithIconVM;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.MapIslandDTO;
import com.application.xeropan.models.enums.ChosenLevel;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.tooltip.TooltipListener;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.ux.hud.BottomBarView;
import com.application.xeropan.views.UxMainButtonView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_level_list)
public class LevelListFragment extends XFragment {
    /**
     * Static table of island rows with ids 0 to 12, each with its icon and level-code string.
     * Because it is static, every instance of this fragment shares the same item objects, so
     * setIsAvailable and setCurrent changes on them outlive a fetch and the fragment instance.
     */
    private static List<MapFallbackItemVM> islands = new ArrayList<>();
    /**
     * False until the first onResume, so the first resume does not start a second fetch; every
     * later resume refetches.
     */
    private boolean shouldRefresh;
    /**
     * Set when the current island moves; refreshList only acts while it is true and clears it
     * afterwards.
     */
    private boolean levelChanged;
    /**
     * Adapter position of the island now marked current. refreshList indexes the adapter with it,
     * so it must stay below the adapter's size.
     */
    private int newLevel;
    /**
     * Adapter position of the previously current island, whose marker refreshList clears.
     */
    private int oldLevel;

    static {
        islands.add(new MapFallbackItemVM(0, R.drawable.ic_level_0, R.string.level_code_a1));
        islands.add(new MapFallbackItemVM(1, R.drawable.ic_level_1, R.string.level_code_a1));
        islands.add(new MapFallbackItemVM(2, R.drawable.ic_level_2, R.string.level_code_a2));
        islands.add(new MapFallbackItemVM(3, R.drawable.ic_level_3, R.string.level_code_a2));
        islands.add(new MapFallbackItemVM(4, R.drawable.ic_level_4, R.string.level_code_b1));
        islands.add(new MapFallbackItemVM(5, R.drawable.ic_level_5, R.string.level_code_b1));
        islands.add(new MapFallbackItemVM(6, R.drawable.ic_level_6, R.string.level_code_b2));
        islands.add(new MapFallbackItemVM(7, R.drawable.ic_level_7, R.string.level_code_b2));
        islands.add(new MapFallbackItemVM(8, R.drawable.ic_level_8, R.string.level_code_b2));
        islands.add(new MapFallbackItemVM(9, R.drawable.ic_level_9, R.string.level_code_c1));
        islands.add(new MapFallbackItemVM(10, R.drawable.ic_level_10, R.string.level_code_c1));
        islands.add(new MapFallbackItemVM(11, R.drawable.ic_level_11, R.string.level_code_c1));
        islands.add(new MapFallbackItemVM(12, R.drawable.ic_level_12, R.string.level_code_c1));
    }

    /**
     * Child fragment looked up in init by R.id.titleBar; its back button returns to the island
     * screen.
     */
    TitleBar titleBar;

    @App
    XeropanApplication app;

    @ViewById
    CircularProgressView circularProgressView;

    @Bean
    TooltipManager tooltipManager;

    @Bean
    WebServerService webServerService;

    @Bean
    AnalyticsManager analyticsManager;

    @ViewById
    RelativeLayout root;

    /**
     * Progression from the last successful fetch. It is null until the first success and again
     * after clearLevelList; mapInitialized and scrollToCurrentLevel check for that.
     */
    MapDTO map;

    private boolean hided = false;

    private UXDialogManager uxDialogManager;

    private SimplePopupHelper simplePopupHelper;

    /**
     * Set when a fetch succeeds so startBinding does not fetch again; clearLevelList and
     * setAlreadyInitialized can reset it.
     */
    private boolean isAlreadyInitialized = false;

    @ViewById
    FrameLayout levelListTooltipContainer;

    @ViewById
    protected FrameLayout notchContainer;

    /**
     * Kept across recreation, so a measured notch height is applied at once instead of waiting for
     * a layout pass. 0 means not measured yet or no notch.
     */
    @InstanceState
    protected int notchSize;

    @ViewById
    protected UxMainButtonView startPlacementTestButton;

    @ViewById
    RecyclerView levelRecyclerView;

    private RecyclerItemClickListener recyclerItemClickListener;

    LevelRecyclerAdapter adapter;

    /**
     * One-shot gate: the first accepted row click sets it false, and later clicks are dropped
     * until enableClickOnLevel runs.
     */
    private boolean levelsClickable = true;

    @Override
    public XActivity getXActivity() {
        return (XActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Starts the first progression fetch, but only when no fetch has succeeded yet, the fragment
     * is attached and the progress view has been injected. If the progress view is missing,
     * nothing is fetched here.
     */
    @Override
    public void startBinding() {
        super.startBinding();
        if (!isAlreadyInitialized && isAdded()) {
            if (circularProgressView != null) {
                circularProgressView.setVisibility(View.VISIBLE);
                fetchIslands(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void enableClickOnLevel() {
        levelsClickable = true;
    }

    /**
     * Empties the rows and forgets the map and both level positions, so the next startBinding
     * fetches again. Does nothing before init has created the adapter.
     */
    public void clearLevelList() {
        if (null != adapter) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            oldLevel = 0;
            newLevel = 0;
            isAlreadyInitialized = false;
            map = null;
        }
    }

    public boolean mapInitialized() {
        return map != null;
    }

    /**
     * Runs after view injection and wires the title bar, adapter, placement-test button and row
     * clicks. It also shows the level-list tooltip when it is due, sizes the notch spacer and
     * opens the click gate.
     */
    @AfterViews
    void init() {
        titleBar = (TitleBar) getChildFragmentManager().findFragmentById(R.id.titleBar);

        titleBar.init(getXActivity(), getResources().getString(R.string.LevelListActivity_titleBarText));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIsland();

            }
        });
        titleBar.hideCoin();

        root.setVisibility(View.VISIBLE);
        simplePopupHelper = new SimplePopupHelper();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getXActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        levelRecyclerView.setLayoutManager(layoutManager);
        // The generated adapter singleton is used, so rows cleared or added here go to that shared
        // instance.
        adapter = LevelRecyclerAdapter_.getInstance_(getXActivity());
        levelRecyclerView.setAdapter(adapter);
        startPlacementTestButton.bind(getString(R.string.placement_test_button_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_CLICK);
                    showPlacementTestDialog();
                }
            }
        });
        recyclerItemClickListener = new RecyclerItemClickListener(getXActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch hit no row.
                if (0 > position) {
                    return;
                }

                // The first click closes the gate and a click while it is closed is ignored, so a
                // double tap cannot start two lesson requests or two island switches.
                if (levelsClickable) {
                    levelsClickable = false;
                }
                else {
                    return;
                }

                MapFallbackItemVM mapFallbackItemVM = adapter.getItem(position);
                boolean available = mapFallbackItemVM.isAvailable();
                if (!available) {

                    // Locked island: GameActivity decides whether to show the level-jump popup,
                    // and if so the gate reopens at once. Otherwise fetchMonster loads a monster
                    // lesson for that island and reopens the gate itself.
                    if (((GameActivity) getXActivity()).shouldShowPopupOnLevelList(position)) {
                        ((GameActivity) getXActivity()).showLevelJumpPopUp();
                        enableClickOnLevel();
                    }
                    else {
                        fetchMonster(mapFallbackItemVM.getIslandId());
                    }
                } else {
                    // Unlocked island: the seen flag comes from the map island at the same
                    // position, which assumes the adapter rows and map.getIslands() are in one
                    // order.
                    boolean seenBefore = map.getIslands().get(position).isSeenBefore();
                    showIsland(mapFallbackItemVM.getIslandId(), false, seenBefore);
                }
            }

            @Override
            public void onItemReleased(View view, int position) {

            }

            @Override
            public void onItemTapped(View view, int position) {

            }
        });

        levelRecyclerView.addOnItemTouchListener(recyclerItemClickListener);

        // When the tooltip is due, the list's top margin is set from
        // tooltip_container_negative_margin and the tooltip container is shown. Pressing the
        // tooltip's OK animates that margin back to zero.
        if (shouldTooltipShow()) {
            final int topMargin = Math.round(getResources().getDimension(R.dimen.tooltip_container_negative_margin));
            UiUtils.setMargin(levelRecyclerView, null, topMargin, null, null);
            levelListTooltipContainer.setVisibility(View.VISIBLE);
            tooltipManager.createTooltip(getContext(), TooltipType.LEVEL_LIST, levelListTooltipContainer, new TooltipListener() {
                @Override
                public void okButtonClicked() {
                   animateMarginChange(topMargin);
                }
            });
        }

        prepareForNotch();
        enableClickOnLevel();
    }

    /**
     * Animates the list's top margin from startValue to 0 over 200 ms, setting the margin on every
     * frame. For example, a start of 40 steps through values between 40 and 0 and always ends at
     * 0.
     */
    private void animateMarginChange(int startValue){
        ValueAnimator anim = ValueAnimator.ofInt(startValue, 0);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();

                UiUtils.setMargin(levelRecyclerView, null, val, null, null);

            }
        });

        anim.setDuration(200);
        anim.start();

    }

    /**
     * Requests the island progression off the UI thread. The optional deferred, passed in by
     * getMap, is resolved with the map on success or rejected with the error on failure. It stays
     * pending if a success arrives after the fragment was detached.
     */
    @Background
    public void fetchIslands(final Deferred deferred) {
        webServerService.getIslandsProgression(new Callback<MapDTO>() {
            @Override
            public void success(MapDTO map, Response response) {
                // A success that arrives after the fragment is detached is dropped without
                // touching views or state.
                if (isAdded()) {
                    isAlreadyInitialized = true;
                    if (circularProgressView != null)
                        circularProgressView.setVisibility(View.GONE);
                    LevelListFragment.this.map = map;
                    if (getXActivity() != null) {
                        hideXLoading();
                        initLevelList();
                    }
                    if (null != deferred) deferred.resolve(map);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // The message is empty when the error has no cause. The retry action refetches
                // without a deferred, so a caller waiting on getMap only sees the rejection below.
                String errorMessage = "";
                if (null != error && null != error.getCause()) {
                    errorMessage = error.getCause().toString();
                }
                if (getXActivity() != null)
                getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (isAdded())
                            fetchIslands(null);
                    }
                }));

                if (deferred != null)
                    deferred.reject(error);

            }
        });
    }

    /**
     * Moves the current marker from row oldLevel to row newLevel and refreshes only those two
     * rows; for example, oldLevel 2 and newLevel 3 clear row 2 and mark row 3. It needs
     * levelChanged set and both positions non-negative, and leaves the rows alone when the adapter
     * is empty.
     */
    @UiThread
    public void refreshList() {
        if (!levelChanged || oldLevel < 0 || newLevel < 0)
            return;

        if (null != adapter && 0 != adapter.size()) {
            adapter.getItem(oldLevel).setCurrent(false);
            adapter.notifyItemChanged(oldLevel);

            adapter.getItem(newLevel).setCurrent(true);
            adapter.notifyItemChanged(newLevel);
        }

        levelChanged = false;
    }

    /**
     * Rebuilds the rows on the UI thread from the static table and the stored map. Islands the map
     * lacks are left out, so there can be fewer than 13 rows, and a row's position then no longer
     * equals its island id.
     */
    @UiThread
    void initLevelList() {
        if (isAdded()) {
            if (root != null && adapter != null) {

                root.setVisibility(View.VISIBLE);
                root.setBackgroundColor(getResources().getColor(R.color.white));

                adapter.clear();

                for (MapFallbackItemVM islandPosition : islands) {
                    // Map islands are looked up by name, so id 4 is searched for as "island_4".
                    MapIslandDTO islandByID = map.findMapIsland("island_" + islandPosition.getIslandId());
                    if (null != islandByID) {
                        // In tutorial state every listed island is unlocked whatever the server
                        // says.
                        if (!isInTutorialState()) {
                            islandPosition.setIsAvailable(islandByID.isAvailable());
                        } else {
                            islandPosition.setIsAvailable(true);
                        }
                        islandPosition.setMapIsland(islandByID);
                        // The row whose name matches the app's current island is marked current;
                        // for example, current island 5 marks "island_5". Both level positions are
                        // reset to that island number so refreshList starts from a consistent
                        // pair.
                        islandPosition.setCurrent(islandByID.getName().equals("island_" + app.getCurrentIsland()));
                        oldLevel = app.getCurrentIsland();
                        newLevel = app.getCurrentIsland();

                        adapter.add(islandPosition);
                    }
                }
                adapter.notifyDataSetChanged();

                levelRecyclerView.setVisibility(View.VISIBLE);
                // Outside the tutorial the list scrolls smoothly to the current island. In
                // tutorial state it jumps to the chosen level, using the level number directly as
                // an adapter position.
                if (!isInTutorialState()) {
                    scrollToCurrentLevel();
                } else {
                    levelRecyclerView.scrollToPosition(getChosenLevel());
                }
            }
        }
    }

    /**
     * Returns false here. It is protected, so a subclass can override it to switch initLevelList
     * to the tutorial behaviour.
     */
    protected boolean isInTutorialState() {
        return false;
    }

    /**
     * A stored -1 means no level was chosen, which falls back to the beginner level.
     */
    private int getChosenLevel() {
        int chosenLevel = app.getSettings().getChosenLevel();
        if (-1 == chosenLevel) {
            chosenLevel = ChosenLevel.BEGINNER.getLevel();
        }
        return chosenLevel;
    }

    /**
     * Marks the island with the given id current directly on the shared static items, then shifts
     * newLevel into oldLevel and stores id as newLevel. It redraws the whole list itself and
     * clears levelChanged again, so a later refreshList does nothing for this change.
     */
    @UiThread
    public void setUpLevelsAfterMonsterSuccess(int id) {
        levelChanged = true;
        for (MapFallbackItemVM item : islands) {
            if (item.getIslandId() == id) {
                item.setCurrent(true);
            } else {
                item.setCurrent(false);
            }
        }
        if (newLevel >= 0)
            oldLevel = newLevel;
        newLevel = id;

        adapter.notifyDataSetChanged();
        levelChanged = false;
    }

    /**
     * Scrolls only once a map has been loaded, treating the app's current island number as the
     * adapter position.
     */
    public void scrollToCurrentLevel() {
        if (levelRecyclerView != null) {
            if (map != null)
                levelRecyclerView.smoothScrollToPosition(app.getCurrentIsland());
        }
    }

    /**
     * Loads the monster lesson for a locked island under a loading overlay. A valid lesson opens
     * through showMonsterLesson. A null or invalid lesson, or a network error, shows an error
     * dialog whose cancel removes the overlay and whose retry repeats the request for the same
     * level.
     */
    @Background
    public void fetchMonster(final int level) {
        showXLoading(300, 0.5f);
        // Clicks were disabled in onItemClick; enable them again so a retry is possible
        enableClickOnLevel();
        webServerService.getMonsterLesson(level, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO showLevel, Response response) {
                // The server can answer with a lesson that fails isValid; its own error message is
                // shown when it has one.
                if (showLevel == null || !showLevel.isValid())
                {
                    String errorMessage = "";
                    if (null != showLevel && null != showLevel.getErrorMessage()) {
                        errorMessage = showLevel.getErrorMessage();
                    }
                    if (getXActivity() != null)
                    getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onCancel() {
                            if (isAdded())
                            {
                                hideXLoading();
                            }
                        }
                        @Override
                        public void onRetry() {
                            if (isAdded())
                                fetchMonster(level);
                        }
                    }));
                }
                else {
                    showMonsterLesson(showLevel);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String errorMessage = "";
                if (null != error && null != error.getCause()) {
                    errorMessage = error.getCause().toString();
                }
                if (getXActivity() != null)
                getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onCancel() {
                        if (isAdded())
                        {
                            hideXLoading();
                        }
                    }
                    @Override
                    public void onRetry() {
                        if (isAdded())
                            fetchMonster(level);
                    }
                }));
            }
        });
    }

    /**
     * Passes GameActivity the level as a zero-based index, so a monster level of 4 selects 3. It
     * then opens the lesson for result under LEVELUP_MONSTER, so onActivityResult refetches
     * progress when the lesson closes.
     */
    private void showMonsterLesson(LessonDTO lessonDTO) {

        if (getXActivity() instanceof GameActivity) {
            int selectedLevel = lessonDTO.getMonsterInfo().getLevel() - 1;
            ((GameActivity) getXActivity()).setSelectedLevel(selectedLevel);
        }
        hideXLoading();

        ContentActivity_.intent(getActivity()).startFromContentStart(false).lesson(lessonDTO).startForResult(GameActivity.LEVELUP_MONSTER);
    }

    // Resolves at once with the cached map, otherwise once the islands are fetched
    public Promise<MapDTO, RetrofitError, Object> getMap() {
        DeferredObject<MapDTO, RetrofitError, Object> deferredObject = new DeferredObject<MapDTO, RetrofitError, Object>();

        if (this.map != null)
            deferredObject.resolve(this.map);
        else {
            fetchIslands(deferredObject);
        }

        deferredObject.promise();

        return deferredObject;
    }

    /**
     * Builds an info dialog with three icon rows. Its next button covers the screen with a loading
     * overlay, requests the placement test and tracks the start; getPlacementTest closes the
     * dialog afterwards.
     */
    private void showPlacementTestDialog() {
        uxDialogManager = new UXDialogManager.Builder().setTitle(getResources().getString(R.string.placement_test_dialog_title))
                .setNextButtonText(getResources().getString(R.string.placement_test_dialog_button))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_titleBottomPadding)))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON, getResources().getString(R.string.placement_test_description_instruction), R.drawable.placement_test_target_icon))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON, getResources().getString(R.string.placement_test_level_instruction), R.drawable.placement_test_level_icon))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON, getResources().getString(R.string.placement_test_time_instruction), R.drawable.placement_test_timer_icon))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> dialogItems) {
                        getXActivity().showFullScreenLoading(200, 0.5f);
                        getPlacementTest();
                        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_START);
                    }
                })
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_nextButtonTopMargin)))
                .showCloseButton().build();

        simplePopupHelper.showUXDialog(getActivity(), uxDialogManager, true);
    }

    /**
     * Both outcomes close the popup dialogs and remove the full-screen overlay, but only while the
     * fragment is attached. Success opens the test for result under PLACEMENT_TEST_REQUEST;
     * failure shows an error dialog whose retry requests the test again.
     */
    @Background
    protected void getPlacementTest() {
        webServerService.getPlacementTest(new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                if (isAdded() && null != simplePopupHelper) {
                    simplePopupHelper.closeDialogs();
                    ContentActivity_.intent(getActivity()).lessonType(LessonType.PLACEMENT_TEST).lesson(lessonDTO).title(lessonDTO.getName()).placementTest(true).startForResult(StartFragment.PLACEMENT_TEST_REQUEST);
                    getXActivity().hideFullScreenLoading(null, false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded() && null != getXActivity() && null != simplePopupHelper) {
                    String errorMessage = "";
                    if (null != error && null != error.getCause()) {
                        errorMessage = error.getCause().toString();
                    }
                    getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded())
                                getPlacementTest();
                        }
                    }));
                    simplePopupHelper.closeDialogs();
                    getXActivity().hideFullScreenLoading(null, false);
                }
            }
        });
    }

    public void setAlreadyInitialized(boolean alreadyInitialized) {
        this.isAlreadyInitialized = alreadyInitialized;
    }

    private boolean shouldTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.LEVEL_LIST);
    }

    public void hide() {
        Log.d("TUTORIAL_LAYER", "hide");
        if (getXActivity() != null) {
            hided = true;
            Log.d("TUTORIAL_LAYER", "hide done");

        }
    }

    /**
     * The first resume only sets shouldRefresh and leaves the first load to startBinding. Each
     * later resume with views present refetches, so progress made on other screens appears.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (shouldRefresh && root != null) {
            fetchIslands(null);
        } else
            shouldRefresh = true;

    }

    /**
     * After a monster lesson, progress is refetched. After a placement test, an OK result tracks
     * the end and offers the level from the "recommended_level" extra, defaulting to 0. Any other
     * result shows a retryable error only when the "server_error" extra is true. The overlay is
     * removed for every placement-test result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GameActivity.LEVELUP_MONSTER) {
            Log.d("activityResult", "activityResult NOW");
            fetchIslands(null);
        } else if (requestCode == StartFragment.PLACEMENT_TEST_REQUEST) {
            if (analyticsManager != null && resultCode == Activity.RESULT_OK) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_END);
                recommendLevel(data.getIntExtra("recommended_level", 0));
            } else {
                boolean showServerError = data != null ? data.getBooleanExtra("server_error", false) : false;
                if (showServerError) {
                    final String errorMessage = getString(R.string.placement_test_error);
                    getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded())
                                getPlacementTest();
                        }
                    }));
                }
            }
            getXActivity().hideFullScreenLoading(null, false);
        }
    }

    /**
     * Shows a dialog with the recommended island's icon from the static table, so level must be an
     * index from 0 to 12; its next button jumps to that island.
     */
    private void recommendLevel(final int level) {
        uxDialogManager = new UXDialogManager.Builder().setTitle(getResources().getString(R.string.placement_test_completed_on_level_chooser_title))
                .setMessage(getResources().getString(R.string.placement_test_completed_on_level_chooser_text))
                .setNextButtonText(getResources().getString(R.string.placement_test_completed_on_level_chooser_button))
                .addDialogItem(new UxDialogItemLevel(DialogItemVM.DialogItemType.ITEM_LEVEL, islands.get(level).getIslandId(), islands.get(level).getImageResourceId()))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> dialogItems) {
                        jumpToRecommendedLevel(level);
                    }
                })
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_nextButtonTopMargin)))
                .showCloseButton().build();

        simplePopupHelper.showUXDialog(getActivity(), uxDialogManager, true);

    }

    /**
     * Closes any open dialogs and switches to the island. Its seen flag is read from
     * map.getIslands() at the same index, so the map must already be loaded.
     */
    public void jumpToRecommendedLevel(int recommendedLevel) {

        if (null != simplePopupHelper) {
            simplePopupHelper.closeDialogs();
        }

        boolean seenBefore = map.getIslands().get(recommendedLevel).isSeenBefore();
        showIsland(recommendedLevel, false, seenBefore);

    }

    /**
     * Title-bar back action: GameActivity returns to the island screen without naming a level.
     */
    private void showIsland() {
        ((GameActivity) getXActivity()).showIsland();
    }

    /**
     * Selects the learning tab and asks GameActivity to show the island. With requireRegistration,
     * a registered user goes straight there and returns early, skipping the bookkeeping; anyone
     * else is sent to login. The bookkeeping at the end moves newLevel into oldLevel and stores
     * level as newLevel for refreshList, so a move from 2 to 5 leaves oldLevel 2 and newLevel 5.
     */
    private void showIsland(int level, boolean requireRegistration, boolean seenBefore) {
        ((GameActivity) getXActivity()).getBottomBar().setSelectedItem(BottomBarView.MenuItem.LEARNING);
        if (requireRegistration) {
            if (app.getCurrentUser().getRegistrationStatus().equals("registered")) {
                ((GameActivity) getXActivity()).showIsland(level);
                return;
            }
            ((GameActivity) getXActivity()).showLogin();
        } else {
            ((GameActivity) getXActivity()).showIsland(level);
        }
        levelChanged = true;
        if (newLevel >= 0)
            oldLevel = newLevel;
        newLevel = level;
    }

    /**
     * Sizes the notch spacer from the saved notchSize when it is known. Otherwise it waits for the
     * first layout pass and removes the listener so it runs once. If the device has a notch, it
     * stores the measured height in notchSize for the next recreation.
     */
    private void prepareForNotch() {
        if (notchSize > 0) {
            notchContainer.getLayoutParams().height = notchSize;
            notchContainer.requestLayout();
        } else {
            notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (null != notchContainer) {
                        notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (UiUtils.hasNotch(getXActivity()) && null != notchContainer) {
                            notchSize = UiUtils.getNotchHeight(getXActivity());
                            notchContainer.getLayoutParams().height = notchSize;
                            notchContainer.requestLayout();
                        }
                    }
                }
            });
        }
    }
}
