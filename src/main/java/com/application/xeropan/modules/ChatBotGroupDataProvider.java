package com.application.xeropan.modules;

import com.application.xeropan.fragments.ChatBotListFragment;
import com.application.xeropan.models.dto.ChatBotGroupsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EBean;

/**
 * The chatbot lessons by level, shared by the chatbot list screen and its level pages (one
 * instance per app). A level's chatbots first come from the skeleton (all levels at once), then
 * in full from the level's own request; hasCompleteData tells whether the full data is there.
 * Each level page subscribes to its level and is re-bound whenever the level's lessons change.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ChatBotGroupDataProvider {

    private final Map<Integer, List<LessonDTO>> levelLessons = new HashMap<>();
    private final Set<Integer> completeLevels = new HashSet<>();
    private final Map<Integer, ChatBotListFragment> levelSubscribers = new HashMap<>();

    /**
     * The chatbots of every level; levels already loaded in full keep their data.
     */
    public void initSkeleton(List<ChatBotGroupsDTO> groups) {
        if (groups == null) {
            return;
        }
        for (ChatBotGroupsDTO group : groups) {
            if (group != null && !completeLevels.contains(group.getLevel())) {
                levelLessons.put(group.getLevel(), group.getLessons());
                notifyLevelSubscriber(group.getLevel());
            }
        }
    }

    /**
     * The full chatbots of one level.
     */
    public void initFullData(int level, ChatBotGroupsDTO group) {
        if (group == null) {
            return;
        }
        levelLessons.put(level, group.getLessons());
        completeLevels.add(level);
        notifyLevelSubscriber(level);
    }

    public boolean hasCompleteData(int level) {
        return completeLevels.contains(level);
    }

    /**
     * The known chatbots of a level, null before the skeleton arrived.
     */
    public List<LessonDTO> getLessons(int level) {
        return levelLessons.get(level);
    }

    /**
     * After a purchase or a lesson-time session restart every chatbot is available; the pages
     * show it at once.
     */
    public void unlockAllLessonsAndRefresh() {
        for (Map.Entry<Integer, List<LessonDTO>> entry : levelLessons.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (LessonDTO lesson : entry.getValue()) {
                if (lesson != null && lesson.getSubscriptionState() == SubscriptionState.LOCKED) {
                    lesson.setSubscriptionState(SubscriptionState.AVAILABLE);
                }
            }
            notifyLevelSubscriber(entry.getKey());
        }
    }

    public void subscribe(int level, ChatBotListFragment fragment) {
        levelSubscribers.put(level, fragment);
    }

    public void unsubscribe(ChatBotListFragment fragment) {
        levelSubscribers.values().remove(fragment);
    }

    /**
     * Forgets all chatbots and subscribers (when the screen closes).
     */
    public void clear() {
        levelLessons.clear();
        completeLevels.clear();
        levelSubscribers.clear();
    }

    private void notifyLevelSubscriber(int level) {
        ChatBotListFragment fragment = levelSubscribers.get(level);
        if (fragment != null) {
            fragment.bindLessons(new ArrayList<>(levelLessons.get(level) != null ? levelLessons.get(level) : new ArrayList<LessonDTO>()));
        }
    }
}
