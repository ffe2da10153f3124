package com.application.xeropan.models;

import java.io.Serializable;

/**
 * Details of a lesson for the lesson details screen; bestResult is the user's best result
 * (stars) on it.
 */
public class LessonInfoDTO implements Serializable {
    private int bestResult;

    public int getBestResult() {
        return bestResult;
    }
}
