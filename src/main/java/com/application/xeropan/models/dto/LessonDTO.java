package com.application.xeropan.models.dto;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.tests.TestAssetDTO;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.views.LessonCardView;

import java.util.List;

/**
 * A lesson: its content pages, tests and assets, the user's best result (stars) and lock state.
 * Lists also hold local placeholder cards: skeletons while loading, and the tutorial and special
 * cards of the weekly list. externalId is the lesson's id as the classroom service refers to it.
 * Expression-test lessons carry their tests in the same tests list.
 */
public class LessonDTO extends BaseResponseDTO implements LessonVM {
    private int id;
    private int externalId;
    private String name;
    private LessonType lessonType;
    private SubscriptionState subscriptionState;
    private int bestResult;
    private boolean seenBefore;
    private int level;
    private int expressionLessonId;
    private ChatBotDTO chatbot;
    private MonsterInfoDTO monsterInfo;
    private List<ContentTextModel> contents;
    private List<TestDTO> tests;
    private List<TestAssetDTO> assets;
    private List<LessonDTO> grammarReferences;
    private AssignmentDTO assignment;
    private boolean sampleLesson;
    private boolean skeleton;
    private LessonCardView.CardType cardType = LessonCardView.CardType.LESSON_CARD;

    public LessonDTO() {
    }

    /**
     * A local card of the given type (tutorial or special card) with no lesson behind it.
     */
    public LessonDTO(LessonCardView.CardType cardType) {
        this.cardType = cardType;
    }

    /**
     * A loading placeholder when skeleton is true.
     */
    public LessonDTO(boolean skeleton) {
        this.skeleton = skeleton;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getExternalId() {
        return externalId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LessonType getLessonType() {
        return lessonType;
    }

    @Override
    public SubscriptionState getSubscriptionState() {
        return subscriptionState;
    }

    public void setSubscriptionState(SubscriptionState subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

    @Override
    public int getBestResult() {
        return bestResult;
    }

    public void setBestResult(int bestResult) {
        this.bestResult = bestResult;
    }

    public boolean seenBefore() {
        return seenBefore;
    }

    public void setSeenBefore(boolean seenBefore) {
        this.seenBefore = seenBefore;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int getExpressionLessonId() {
        return expressionLessonId;
    }

    /**
     * For a chatbot lesson: whether the given expression learner lesson is the one that belongs
     * to this bot.
     */
    public boolean containsSpecificExpressionLearner(int expressionLessonId) {
        return this.expressionLessonId == expressionLessonId;
    }

    @Override
    public ChatBotDTO getChatbot() {
        return chatbot;
    }

    public MonsterInfoDTO getMonsterInfo() {
        return monsterInfo;
    }

    public List<ContentTextModel> getContents() {
        return contents;
    }

    /**
     * The HTML text of every content page, one after the other; null when there are none.
     */
    public String getContentsAppended() {
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (ContentTextModel content : contents) {
            if (content != null && content.getText() != null) {
                builder.append(content.getText());
            }
        }
        return builder.toString();
    }

    public List<TestDTO> getTests() {
        return tests;
    }

    public List<TestDTO> getExpressionTests() {
        return tests;
    }

    public List<TestAssetDTO> getAssets() {
        return assets;
    }

    public List<LessonDTO> getGrammarReferences() {
        return grammarReferences;
    }

    @Override
    public AssignmentDTO getAssignment() {
        return assignment;
    }

    public void setAssignment(AssignmentDTO assignment) {
        this.assignment = assignment;
    }

    public boolean isSampleLesson() {
        return sampleLesson;
    }

    public void setSampleLesson(boolean sampleLesson) {
        this.sampleLesson = sampleLesson;
    }

    @Override
    public boolean isSkeleton() {
        return skeleton;
    }

    public LessonCardView.CardType getCardType() {
        return cardType;
    }
}
