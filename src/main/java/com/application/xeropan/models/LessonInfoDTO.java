package com.application.xeropan.models;

import com.application.xeropan.models.dto.ExpressionDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Details of a lesson for the lesson details screen; bestResult is the user's best result
 * (stars) on it, skills the skills it trains (writing, reading, speaking, listening, vocabulary),
 * expressions the words it teaches.
 */
public class LessonInfoDTO implements Serializable {
    private int bestResult;
    private List<String> skills;
    private List<ExpressionDTO> expressions;

    public int getBestResult() {
        return bestResult;
    }

    public List<String> getSkills() {
        return skills;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }
}
