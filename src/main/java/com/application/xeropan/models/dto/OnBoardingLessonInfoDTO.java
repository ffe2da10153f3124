package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The lesson offered at the end of onboarding. lessonId 0 means none.
 */
public class OnBoardingLessonInfoDTO implements Serializable {
    private int lessonId;
    private String lessonTitle;

    public int getLessonId() {
        return lessonId;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }
}
