/*
 * Shows one level's chatbots in a list. init builds an empty adapter and subscribes to the shared
 * provider for this level. It then draws the provider's cached lessons, or placeholder rows when
 * there are none yet, until the provider calls bindLessons with data. onDestroyView unsubscribes,
 * so the provider stops calling bindLessons on a page whose views are gone.
 */
package com.application.xeropan.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.modules.ChatBotGroupDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * A page of the chatbot list: the chatbots of one level, from the shared ChatBotGroupDataProvider,
 * which re-binds the page when they change. Tapping a chatbot posts OpenLessonEvent, its info
 * button OpenLessonInfoEvent (the chatbot list screen handles both).
 */
@EFragment(R.layout.fragment_chat_bot_list)
public class ChatBotListFragment extends Fragment {
    /**
     * Number of placeholder rows drawn while the provider has no lessons for the level.
     */
    private static final int SKELETON_COUNT = 5;

    @FragmentArg
    protected int level;

    @Bean
    protected ChatBotGroupDataProvider dataProvider;

    @ViewById
    protected RecyclerView chatBotRecyclerView;

    @ViewById
    protected TextView chatBotListEmpty;

    protected LessonRecyclerAdapter adapter;

    @AfterViews
    protected void init() {
        // Starts with no groups; bindLessons later replaces the adapter's content as a whole.
        adapter = new LessonRecyclerAdapter(getContext(), Collections.<LessonGroupDTO>emptyList(),
                LessonRecyclerAdapter.ItemLocation.ON_LESSON_LIST);
        chatBotRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        chatBotRecyclerView.setAdapter(adapter);
        // Subscribing comes before reading the cache. When getLessons gives null, five skeleton
        // rows are drawn, and they stay until bindLessons is called with real lessons.
        dataProvider.subscribe(level, this);
        List<LessonDTO> lessons = dataProvider.getLessons(level);
        bindLessons(lessons != null ? lessons : createSkeleton());
    }

    @Override
    public void onDestroyView() {
        if (dataProvider != null) {
            dataProvider.unsubscribe(this);
        }
        super.onDestroyView();
    }

    /**
     * Shows these chatbots (an empty text when there are none).
     */
    public void bindLessons(List<LessonDTO> lessons) {
        // Returns without effect if called before init has created the adapter and bound the list.
        if (adapter == null || chatBotRecyclerView == null) {
            return;
        }
        // All chatbots go into one single group, so the list has no sections; a null list becomes
        // an empty one.
        LessonGroupDTO group = new LessonGroupDTO();
        group.setLessons(lessons != null ? lessons : new ArrayList<LessonDTO>());
        adapter.refreshData(Collections.singletonList(group));
        adapter.notifyDataSetChanged();
        // A skeleton list is never empty, so the empty text stays hidden while placeholders show.
        // It appears only for a null or empty list.
        chatBotListEmpty.setVisibility(lessons == null || lessons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<LessonDTO> createSkeleton() {
        List<LessonDTO> skeleton = new ArrayList<>();
        for (int i = 0; i < SKELETON_COUNT; i++) {
            skeleton.add(new LessonDTO(true));
        }
        return skeleton;
    }
}
