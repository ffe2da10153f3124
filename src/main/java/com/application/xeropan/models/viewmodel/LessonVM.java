package com.application.xeropan.models.viewmodel;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.dto.ChatBotDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;

/**
 * What a lesson list item offers to the screens that open or describe the lesson.
 * getBestResult() is the best number of stars reached (0 when never solved); a skeleton is a
 * loading placeholder without lesson data.
 */
public interface LessonVM {
    int getId();

    String getName();

    LessonType getLessonType();

    SubscriptionState getSubscriptionState();

    int getBestResult();

    AssignmentDTO getAssignment();

    boolean isSkeleton();

    ChatBotDTO getChatbot();

    int getExpressionLessonId();
}
