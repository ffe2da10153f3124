package com.application.xeropan.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.GrammarSearchResultSubscriberErrorEvent;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.modules.GrammarDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * A page of the grammar guide: the grammar lessons of one level, or (level not given) the search
 * results. The page takes its lessons from the shared GrammarDataProvider, which re-binds it when
 * they change. Tapping a lesson posts OpenGrammarLessonEvent, its info button OpenLessonInfoEvent.
 * While the grammar tooltip is on screen the list leaves room for it at the top.
 */
@EFragment(R.layout.fragment_grammar_list)
public class GrammarListFragment extends XFragment {

    /**
     * The level of the search results page.
     */
    public static final int SEARCH_RESULTS = -1;
    private static final int SKELETON_COUNT = 5;

    @FragmentArg
    protected int level = SEARCH_RESULTS;

    @FragmentArg
    protected boolean tooltipOnScreen;

    @Bean
    protected GrammarDataProvider grammarDataProvider;

    @ViewById
    protected RecyclerView grammarRecyclerView;

    @ViewById
    protected TextView grammarListEmpty;

    protected LessonRecyclerAdapter adapter;

    @AfterViews
    protected void init() {
        adapter = new LessonRecyclerAdapter(getContext(), Collections.<LessonGroupDTO>emptyList(),
                LessonRecyclerAdapter.ItemLocation.ON_GRAMMAR);
        grammarRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        grammarRecyclerView.setAdapter(adapter);
        if (tooltipOnScreen) {
            grammarRecyclerView.setPadding(grammarRecyclerView.getPaddingLeft(),
                    getResources().getDimensionPixelSize(R.dimen.grammar_tooltip_space),
                    grammarRecyclerView.getPaddingRight(), grammarRecyclerView.getPaddingBottom());
        }
        if (isSearchResultsPage()) {
            grammarDataProvider.subscribeToSearch(this);
        } else {
            grammarDataProvider.subscribe(level, this);
            List<LessonDTO> lessons = grammarDataProvider.getLessons(level);
            bindLessons(lessons != null ? lessons : createSkeleton());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The provider is shared; another screen may have cleared it, so the search page asks
        // to be subscribed again.
        if (isSearchResultsPage() && grammarDataProvider != null && !grammarDataProvider.isSubscribedToSearch(this)) {
            ServiceBus.triggerEvent(new GrammarSearchResultSubscriberErrorEvent());
        }
    }

    @Override
    public void onDestroyView() {
        if (grammarDataProvider != null) {
            grammarDataProvider.unsubscribe(this);
        }
        super.onDestroyView();
    }

    /**
     * Shows these lessons (an empty text when there are none).
     */
    public void bindLessons(List<LessonDTO> lessons) {
        if (adapter == null || grammarRecyclerView == null) {
            return;
        }
        LessonGroupDTO group = new LessonGroupDTO();
        group.setLessons(lessons != null ? lessons : new ArrayList<LessonDTO>());
        adapter.refreshData(Collections.singletonList(group));
        adapter.notifyDataSetChanged();
        boolean empty = lessons == null || lessons.isEmpty();
        grammarListEmpty.setVisibility(empty && !isSearchResultsPage() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when the tooltip was closed: the list moves up again.
     */
    public void resetDefaultMargin() {
        tooltipOnScreen = false;
        if (grammarRecyclerView != null) {
            grammarRecyclerView.setPadding(grammarRecyclerView.getPaddingLeft(), 0,
                    grammarRecyclerView.getPaddingRight(), grammarRecyclerView.getPaddingBottom());
        }
    }

    public GrammarDataProvider getGrammarDataProvider() {
        return grammarDataProvider;
    }

    private boolean isSearchResultsPage() {
        return level == SEARCH_RESULTS;
    }

    private List<LessonDTO> createSkeleton() {
        List<LessonDTO> skeleton = new ArrayList<>();
        for (int i = 0; i < SKELETON_COUNT; i++) {
            skeleton.add(new LessonDTO(true));
        }
        return skeleton;
    }
}
