package com.application.xeropan.fragments.evaluation;

import com.application.xeropan.models.responses.LessonResultResponse;

/**
 * What the level-up view asks of the evaluation screen that shows it: the result, the finish
 * button's look (default or share), and closing the screen.
 */
public interface LevelUpManager {

    LessonResultResponse getLessonResult();

    void setButtonToDefault();

    void setButtonToShare();

    void resetButton();

    void finishContent();
}
