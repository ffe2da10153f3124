package com.application.xeropan.modules;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.GrammarSearchResultSubscriberErrorEvent;
import com.application.xeropan.fragments.GrammarListFragment;
import com.application.xeropan.models.dto.GrammarsDTO;
import com.application.xeropan.models.dto.LessonDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EBean;

/**
 * The grammar guide's lessons, shared by the grammar screen and its list pages (one instance per
 * app). A level's lessons first come from the skeleton (all levels at once) and then in full from
 * the level's own request; hasCompleteData tells whether the full data is there. Each level page
 * subscribes to its level and is re-bound whenever the level's lessons change; the search results
 * page subscribes to the search. A search filters the known lessons by name; the matching ids
 * are then fetched in full (initFullData(List)).
 */
@EBean(scope = EBean.Scope.Singleton)
public class GrammarDataProvider {

    private final Map<Integer, List<LessonDTO>> levelLessons = new HashMap<>();
    private final Set<Integer> completeLevels = new HashSet<>();
    private final Map<Integer, GrammarListFragment> levelSubscribers = new HashMap<>();
    private final List<Integer> filteredIds = new ArrayList<>();
    private List<LessonDTO> searchResults = new ArrayList<>();
    private GrammarListFragment searchSubscriber;

    /**
     * The lessons of every level from the grammar list; levels already loaded in full keep their
     * data.
     */
    public void initSkeleton(List<GrammarsDTO> grammars) {
        if (grammars == null) {
            return;
        }
        for (GrammarsDTO grammar : grammars) {
            if (grammar != null && !completeLevels.contains(grammar.getLevel())) {
                levelLessons.put(grammar.getLevel(), grammar.getLessons());
                notifyLevelSubscriber(grammar.getLevel());
            }
        }
    }

    /**
     * The full lessons of one level.
     */
    public void initFullData(int level, GrammarsDTO grammars) {
        if (grammars == null) {
            return;
        }
        levelLessons.put(level, grammars.getLessons());
        completeLevels.add(level);
        notifyLevelSubscriber(level);
    }

    /**
     * The full lessons of the current search.
     */
    public void initFullData(List<LessonDTO> lessons) {
        searchResults = lessons != null ? new ArrayList<>(lessons) : new ArrayList<LessonDTO>();
        notifySearchResultSubscriber();
    }

    public boolean hasCompleteData(int level) {
        return completeLevels.contains(level);
    }

    /**
     * The known lessons of a level, null before the skeleton arrived.
     */
    public List<LessonDTO> getLessons(int level) {
        return levelLessons.get(level);
    }

    /**
     * Filters the known lessons whose name contains keyword (ignoring case); the matches are
     * shown at once. Answers the number of matches.
     */
    public int search(String keyword) {
        filteredIds.clear();
        List<LessonDTO> matches = new ArrayList<>();
        String needle = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
        for (int level = 0; level <= getHighestLevel(); level++) {
            List<LessonDTO> lessons = levelLessons.get(level);
            if (lessons == null) {
                continue;
            }
            for (LessonDTO lesson : lessons) {
                if (lesson != null && lesson.getName() != null
                        && lesson.getName().toLowerCase(Locale.getDefault()).contains(needle)
                        && !filteredIds.contains(lesson.getId())) {
                    filteredIds.add(lesson.getId());
                    matches.add(lesson);
                }
            }
        }
        searchResults = matches;
        notifySearchResultSubscriber();
        return filteredIds.size();
    }

    /**
     * The ids of the current search's matches. With resetSearch the shown results are dropped
     * until they are fetched again.
     */
    public List<Integer> getFilteredIdList(boolean resetSearch) {
        if (resetSearch) {
            searchResults = new ArrayList<>();
        }
        return new ArrayList<>(filteredIds);
    }

    public void subscribe(int level, GrammarListFragment fragment) {
        levelSubscribers.put(level, fragment);
    }

    public void subscribeToSearch(GrammarListFragment fragment) {
        searchSubscriber = fragment;
    }

    public boolean isSubscribedToSearch(GrammarListFragment fragment) {
        return searchSubscriber == fragment;
    }

    public void unsubscribe(GrammarListFragment fragment) {
        if (searchSubscriber == fragment) {
            searchSubscriber = null;
        }
        levelSubscribers.values().remove(fragment);
    }

    /**
     * Shows the search results on the subscribed page; without one the page is asked to subscribe
     * again (GrammarSearchResultSubscriberErrorEvent).
     */
    public void notifySearchResultSubscriber() {
        if (searchSubscriber != null) {
            searchSubscriber.bindLessons(searchResults);
        } else {
            ServiceBus.triggerEvent(new GrammarSearchResultSubscriberErrorEvent());
        }
    }

    /**
     * After a purchase or a session restart: every level counts as not loaded, so it is fetched
     * again when shown. The lessons on screen stay until then.
     */
    public void clearDataForRefresh() {
        completeLevels.clear();
    }

    /**
     * Forgets all lessons, searches and subscribers (when the screen closes).
     */
    public void clear() {
        levelLessons.clear();
        completeLevels.clear();
        levelSubscribers.clear();
        filteredIds.clear();
        searchResults = new ArrayList<>();
        searchSubscriber = null;
    }

    private void notifyLevelSubscriber(int level) {
        GrammarListFragment fragment = levelSubscribers.get(level);
        if (fragment != null) {
            fragment.bindLessons(levelLessons.get(level));
        }
    }

    private int getHighestLevel() {
        int highest = 0;
        for (Integer level : levelLessons.keySet()) {
            highest = Math.max(highest, level);
        }
        return highest;
    }
}
