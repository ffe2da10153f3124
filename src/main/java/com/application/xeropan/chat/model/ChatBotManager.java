package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.ChatBotGoalDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.tests.LessonSettingsManager;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One per application: the state of the running chatbot lesson. It keeps the conversation's
 * progress (0-100), the goals earned so far, the expressions the user looked up and the voice
 * settings, and tells the screen (the controller) when progress changes or a goal is earned.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ChatBotManager {

    public interface ChatbotController {
        void onProgressUpdated(int progress);

        void onGoalEarned(String goalName);
    }

    public static final int MAX_PROGRESS = 100;

    private ChatbotController controller;
    private LessonDTO lesson;
    private int level;
    private int progress;
    private final List<String> earnedKeys = new ArrayList<>();
    private final List<ExpressionDTO> learnedExpressions = new ArrayList<>();
    private ChatBotSpeed chatBotSpeakSpeed = ChatBotSpeed.MID;
    private int ttsCharacterCount;
    private LessonSettingsManager lessonSettingsManager;

    public void init(int level, LessonDTO lesson, ChatbotController controller) {
        this.level = level;
        this.lesson = lesson;
        this.controller = controller;
        learnedExpressions.clear();
        ttsCharacterCount = 0;
        chatBotSpeakSpeed = lessonSettingsManager != null && lessonSettingsManager.getChatbotSpeedOverride() != null
                ? lessonSettingsManager.getChatbotSpeedOverride() : ChatBotSpeed.MID;
        reset();
    }

    /**
     * A restarted conversation: progress and earned goals start again.
     */
    public void reset() {
        progress = 0;
        earnedKeys.clear();
    }

    public void unregisterController(ChatbotController controller) {
        if (this.controller == controller) {
            this.controller = null;
        }
    }

    public void setLessonSettingsManager(LessonSettingsManager lessonSettingsManager) {
        this.lessonSettingsManager = lessonSettingsManager;
    }

    public LessonDTO getLesson() {
        return lesson;
    }

    public int getLevel() {
        return level;
    }

    public ChatBotSpeed getChatBotSpeakSpeed() {
        return chatBotSpeakSpeed;
    }

    public void setChatBotSpeakSpeed(ChatBotSpeed chatBotSpeakSpeed) {
        this.chatBotSpeakSpeed = chatBotSpeakSpeed;
    }

    public void addTTSCharacters(int count) {
        ttsCharacterCount += count;
    }

    public int getTTSCharacterCount() {
        return ttsCharacterCount;
    }

    public void addLearnedExpression(String expression, String translatedExpression) {
        learnedExpressions.add(new ExpressionDTO(expression, translatedExpression));
    }

    public List<ExpressionDTO> getLearnedExpressions() {
        return learnedExpressions;
    }

    public List<String> getEarnedKeys() {
        return new ArrayList<>(earnedKeys);
    }

    /**
     * The lesson's goals, each marked reached when it was reached before or earned in this
     * conversation.
     */
    public List<ChatBotGoalDTO> getEarnedGoals() {
        List<ChatBotGoalDTO> goals = new ArrayList<>();
        for (ChatBotGoalDTO goal : getGoals()) {
            goals.add(new GoalState(goal.getName(), goal.isReached() || earnedKeys.contains(goal.getName())));
        }
        return goals;
    }

    public int getEarnedGoalsCount() {
        int count = 0;
        for (ChatBotGoalDTO goal : getEarnedGoals()) {
            if (goal.isReached()) {
                count++;
            }
        }
        return count;
    }

    public int getMaxGoals() {
        return getGoals().size();
    }

    public boolean isGoalsCompleted() {
        return getMaxGoals() > 0 && getEarnedGoalsCount() >= getMaxGoals();
    }

    /**
     * How many of the given goals are new (not earned yet in this conversation).
     */
    public int getCompletionCount(List<String> goals) {
        int count = 0;
        if (goals != null) {
            for (String goal : goals) {
                if (goal != null && !earnedKeys.contains(goal)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Records the goals a shown reply earned; the controller hears of each new one.
     */
    public void earnGoals(List<String> goals) {
        if (goals == null) {
            return;
        }
        for (String goal : goals) {
            if (goal != null && !earnedKeys.contains(goal)) {
                earnedKeys.add(goal);
                if (controller != null) {
                    controller.onGoalEarned(goal);
                }
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgression(int progress) {
        this.progress = progress;
        if (controller != null) {
            controller.onProgressUpdated(progress);
        }
    }

    public boolean isProgressionCompleted() {
        return progress >= MAX_PROGRESS;
    }

    /**
     * True when this reply both completes the conversation and earns the last missing goals, so
     * one combined closing message is shown instead of two.
     */
    public boolean isCompletionAndAllEarningsWillHappen(ChatMessageDTO message) {
        if (message == null || isProgressionCompleted() || message.getProgress() < MAX_PROGRESS) {
            return false;
        }
        List<String> earned = message.getEarnedGoals();
        int newGoals = 0;
        for (ChatBotGoalDTO goal : getEarnedGoals()) {
            if (!goal.isReached() && earned != null && earned.contains(goal.getName())) {
                newGoals++;
            }
        }
        return newGoals > 0 && getEarnedGoalsCount() + newGoals >= getMaxGoals();
    }

    private List<ChatBotGoalDTO> getGoals() {
        if (lesson == null || lesson.getChatbot() == null || lesson.getChatbot().getGoals() == null) {
            return new ArrayList<>();
        }
        return lesson.getChatbot().getGoals();
    }

    /**
     * A goal with its reached state in the running conversation.
     */
    static class GoalState extends ChatBotGoalDTO {
        private final String name;
        private final boolean reached;

        GoalState(String name, boolean reached) {
            this.name = name;
            this.reached = reached;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isReached() {
            return reached;
        }
    }
}
