/*
 * Loads the lesson catalogue page by page into catalogueGroups and runs a separate keyword search
 * whose results replace the list without altering those pages. Paging is driven by nextPage,
 * lastPageReached and pageInProgress. catalogueGeneration marks which reload a page answer belongs
 * to, so answers from before a reload are dropped. Requests run on background threads through
 * fetchPage and fetchSearchResults, and their answers return through the @UiThread methods
 * addPage, showSearchResults and showError. Lesson taps, info taps and PRO purchases arrive as
 * event-bus events; a result for RESOLVE_LESSON or a PRO event calls reload.
 */
package com.application.xeropan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.SearchInTitleListener;
import com.application.xeropan.models.dto.LessonCatalogueCategoryDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The full lesson catalogue, opened from the library: all lessons in sections, loaded page by
 * page while the list is scrolled down. The title bar's search (a keystroke pause of
 * SEARCH_KEYSTROKE_DELAY) shows the matching lessons instead; clearing it brings the catalogue
 * back. Tapping a lesson starts it; a locked lesson offers PRO (CATALOGUE_PRO). The info button
 * opens the lesson details.
 */
@EActivity(R.layout.activity_lesson_catalogue)
public class LessonCatalogueActivity extends XActivity implements SearchInTitleListener {

    /**
     * Request code used both for starting a lesson and for the details screen. Any result with it
     * reloads the catalogue.
     */
    public static final int RESOLVE_LESSON = 4200;
    /**
     * Passed as the size of every catalogue page request.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Milliseconds, as used with Handler.postDelayed.
     */
    private static final long SEARCH_KEYSTROKE_DELAY = 500L;

    @Bean
    protected LessonManager lessonManager;

    @FragmentById
    protected TitleBar titleBar;

    @ViewById
    protected RelativeLayout root;
    @ViewById
    protected FrameLayout titleBarContainer;
    @ViewById
    protected RecyclerView catalogueRecyclerView;
    @ViewById
    protected ProgressBar catalogueLoading;
    @ViewById
    protected TextView catalogueEmptyView;
    @ViewById
    protected RelativeLayout shopContainer;

    protected LessonRecyclerAdapter adapter;
    /**
     * Every loaded page is appended here. It is the list shown whenever no search is active.
     */
    private final List<LessonGroupDTO> catalogueGroups = new ArrayList<>();
    private final Handler searchHandler = new Handler();
    /**
     * The delayed search currently pending. It is kept so the next keystroke, clearing or
     * onDestroy can cancel it.
     */
    private LessonCatalogueRunnable searchRunnable;
    private String keyword;
    /**
     * Index of the next page to request. It starts at 0 and is reset by reload.
     */
    private int nextPage;
    /**
     * Set once a page comes back null or empty; after that fetchNextPage does nothing.
     */
    private boolean lastPageReached;
    /**
     * Allows only one page request at a time. It is cleared by addPage, showError and reload.
     */
    private boolean pageInProgress;
    /**
     * True from the first keyword until the search is cleared or closed. While it is set, pages
     * are stored but not shown.
     */
    private boolean searching;
    /**
     * Blocks a second lesson from opening while one is starting. It is re-enabled in onResume or
     * when the lesson turns out to be locked.
     */
    private boolean openLessonEnabled = true;
    /**
     * Volatile because the request callbacks read it off the main thread, while reload increments
     * it on the main thread.
     */
    private volatile int catalogueGeneration;

    @AfterViews
    protected void init() {
        titleBar.init(this, getString(R.string.lesson_catalogue_title), this);
        titleBar.addLeftGravityToTitle();
        adapter = new LessonRecyclerAdapter(this, catalogueGroups, LessonRecyclerAdapter.ItemLocation.ON_CATALOGUE);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        catalogueRecyclerView.setLayoutManager(layoutManager);
        catalogueRecyclerView.setAdapter(adapter);
        catalogueRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the last row comes on screen.
                if (!searching && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    fetchNextPage();
                }
            }
        });
        // On notched screens the title bar is pushed down by the notch height, keeping its other
        // paddings.
        if (UiUtils.hasNotch(this)) {
            titleBarContainer.setPadding(titleBarContainer.getPaddingLeft(), UiUtils.getNotchHeight(this),
                    titleBarContainer.getPaddingRight(), titleBarContainer.getPaddingBottom());
        }
        // The first page is requested as soon as the list is set up.
        fetchNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a lesson or screen allows the next lesson tap again.
        openLessonEnabled = true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESOLVE_LESSON) {
            reload();
        }
    }

    /**
     * Starts the catalogue again from its first page (or repeats the search).
     */
    protected void reload() {
        // Any answer still in flight now carries an old generation and is dropped. Example: page 2
        // is requested at generation 3, reload makes it 4, and the answer fails 3 == 4, so it is
        // ignored.
        catalogueGeneration++;
        catalogueGroups.clear();
        nextPage = 0;
        lastPageReached = false;
        // Cleared so the new first-page request is not blocked by a request that was abandoned.
        pageInProgress = false;
        if (searching) {
            // During a search only the search is repeated. The emptied catalogue is fetched again
            // when the search is cleared.
            runSearch();
        } else {
            fetchNextPage();
        }
    }

    private void fetchNextPage() {
        if (pageInProgress || lastPageReached) {
            return;
        }
        pageInProgress = true;
        catalogueLoading.setVisibility(View.VISIBLE);
        fetchPage(nextPage);
    }

    @Background
    void fetchPage(final int page) {
        // Read when the request is made, so the callbacks can tell whether a reload happened in
        // the meantime.
        final int generation = catalogueGeneration;
        webServerService.getCatalogue(page, PAGE_SIZE, null, new Callback<List<LessonCatalogueCategoryDTO>>() {
            @Override
            public void success(List<LessonCatalogueCategoryDTO> categories, Response response) {
                if (generation == catalogueGeneration) {
                    addPage(page, categories);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (generation == catalogueGeneration) {
                    showError(error, false);
                }
            }
        });
    }

    @UiThread
    void addPage(int page, List<LessonCatalogueCategoryDTO> categories) {
        if (isFinishing()) {
            return;
        }
        pageInProgress = false;
        // A null or empty page ends paging and nextPage stays as it was. Otherwise nextPage
        // becomes the answered page plus one.
        if (categories == null || categories.isEmpty()) {
            lastPageReached = true;
        } else {
            catalogueGroups.addAll(toGroups(categories));
            nextPage = page + 1;
        }
        // While searching, the page is kept for later. The spinner is left for the search answer
        // to hide.
        if (searching) {
            return;
        }
        catalogueLoading.setVisibility(View.GONE);
        showGroups(catalogueGroups);
    }

    /**
     * Runs the search for the current keyword (after the keystroke pause).
     */
    public void runSearch() {
        // keyword is null after the search is cleared, so a run that is still pending does nothing
        // then.
        if (isFinishing() || keyword == null) {
            return;
        }
        catalogueLoading.setVisibility(View.VISIBLE);
        fetchSearchResults(keyword);
    }

    @Background
    void fetchSearchResults(final String searchedKeyword) {
        // No generation check here: stale answers are filtered by keyword in showSearchResults.
        webServerService.searchInCatalogue(searchedKeyword, new Callback<List<LessonCatalogueCategoryDTO>>() {
            @Override
            public void success(List<LessonCatalogueCategoryDTO> categories, Response response) {
                showSearchResults(searchedKeyword, categories);
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error, true);
            }
        });
    }

    @UiThread
    void showSearchResults(String searchedKeyword, List<LessonCatalogueCategoryDTO> categories) {
        // An answer to an older keyword is dropped.
        if (isFinishing() || !searching || !searchedKeyword.equals(keyword)) {
            return;
        }
        catalogueLoading.setVisibility(View.GONE);
        // Search results are shown directly and never copied into catalogueGroups, so clearing the
        // search can show the loaded pages unchanged.
        showGroups(categories != null ? toGroups(categories) : new ArrayList<LessonGroupDTO>());
    }

    @UiThread
    void showError(RetrofitError error, final boolean search) {
        if (isFinishing()) {
            return;
        }
        // Cleared so that retrying or scrolling can request the page again.
        pageInProgress = false;
        catalogueLoading.setVisibility(View.GONE);
        // The dialog shows the cause's text, or an empty message when the error or its cause is
        // missing.
        String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                // Retry repeats whichever request failed: the search when search is true,
                // otherwise the next page.
                if (isFinishing()) {
                    return;
                }
                if (search) {
                    runSearch();
                } else {
                    fetchNextPage();
                }
            }
        }));
    }

    private void showGroups(List<LessonGroupDTO> groups) {
        adapter.refreshData(groups);
        adapter.notifyDataSetChanged();
        // The empty view appears only when emptiness is final, during a search or after the last
        // page. Example: a first page that returns empty sets lastPageReached, so the view shows.
        catalogueEmptyView.setVisibility(groups.isEmpty() && (searching || lastPageReached) ? View.VISIBLE : View.GONE);
    }

    /**
     * Each non-null category becomes one group titled with the category name and carrying its
     * lessons. Null entries are skipped.
     */
    private static List<LessonGroupDTO> toGroups(List<LessonCatalogueCategoryDTO> categories) {
        List<LessonGroupDTO> groups = new ArrayList<>();
        for (LessonCatalogueCategoryDTO category : categories) {
            if (category == null) {
                continue;
            }
            LessonGroupDTO group = new LessonGroupDTO();
            group.setTitle(category.getName());
            group.setLessons(category.getLessons());
            groups.add(group);
        }
        return groups;
    }

    // region Search in the title bar

    @Override
    public void search(String searchedKeyword) {
        // Every keystroke cancels the pending run and posts a new one. Only a pause of
        // SEARCH_KEYSTROKE_DELAY lets the last one fire. Example: three keys typed 200 ms apart
        // lead to one run, 500 ms after the third key.
        keyword = searchedKeyword;
        searching = true;
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        searchRunnable = new LessonCatalogueRunnable(this);
        searchHandler.postDelayed(searchRunnable, SEARCH_KEYSTROKE_DELAY);
    }

    /**
     * Opening the search changes nothing; search mode starts with the first keyword.
     */
    @Override
    public void searchOpened() {
    }

    @Override
    public void searchClosed() {
        // Closing the search is handled exactly like clearing its text.
        searchTextCleared();
    }

    @Override
    public void searchTextCleared() {
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        // With keyword null and searching false, a search answer still on its way fails
        // showSearchResults' check.
        keyword = null;
        if (searching) {
            searching = false;
            catalogueLoading.setVisibility(View.GONE);
            showGroups(catalogueGroups);
            // catalogueGroups is empty if reload ran during the search or nothing has loaded yet,
            // so paging starts again from nextPage.
            if (catalogueGroups.isEmpty()) {
                fetchNextPage();
            }
        }
    }

    @Override
    public void hideSearchKeyboard() {
        // Hides the soft keyboard from whichever view has focus. Nothing happens when no view is
        // focused.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // endregion

    @Subscribe
    public void onOpenLessonEvent(final OpenLessonEvent event) {
        // Ignores skeleton rows, taps while another lesson is opening, and events arriving while
        // the activity is not started.
        if (event == null || event.getLesson() == null || event.getLesson().isSkeleton() || !openLessonEnabled || !isStarted()) {
            return;
        }
        // Re-enabled by onLessonLocked or by onResume when the user comes back. onLessonStarted
        // leaves it false.
        openLessonEnabled = false;
        lessonManager.startLesson(this, event.getLesson(), RESOLVE_LESSON, new LessonManager.LessonCallback() {
            @Override
            public void onLessonLocked() {
                openLessonEnabled = true;
                hideSearchKeyboard();
                initAndShowProPopup(ProPopUpFactory.Type.CATALOGUE_PRO, shopContainer);
            }

            @Override
            public void onLessonStarted() {
            }
        });
    }

    @Subscribe
    public void onOpenLessonInfoEvent(OpenLessonInfoEvent event) {
        if (event == null || event.getLesson() == null || !isStarted()) {
            return;
        }
        LessonVM lesson = event.getLesson();
        // Started for RESOLVE_LESSON so returning from the details reloads the list. The lesson
        // counts as completed with a best result above 0 and as locked when its state is null or
        // LOCKED.
        LessonDetailsActivity_.intent(this)
                .lessonId(lesson.getId())
                .lessonType(lesson.getLessonType())
                .lessonName(lesson.getName())
                .lessonCompleted(lesson.getBestResult() > 0)
                .lessonLocked(lesson.getSubscriptionState() == null || lesson.getSubscriptionState().equals(SubscriptionState.LOCKED))
                .parentRequestCode(RESOLVE_LESSON)
                .startForResult(RESOLVE_LESSON);
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // A new PRO subscription can unlock lessons, so the catalogue or search is loaded again.
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so it cannot run after the activity is destroyed.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
    }
}
