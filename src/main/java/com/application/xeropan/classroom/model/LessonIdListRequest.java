package com.application.xeropan.classroom.model;

import java.util.List;

/**
 * Body of the request that loads several lessons by id.
 */
public class LessonIdListRequest {
    private List<Integer> lessonIds;

    public LessonIdListRequest(List<Integer> lessonIds) {
        this.lessonIds = lessonIds;
    }
}
