package com.application.xeropan.models.tests;

import com.application.xeropan.models.dto.ExpressionResultByTestTypeDTO;

import java.util.List;

/**
 * Body of a lesson evaluation request. A chatbot lesson sends the keys it earned and its
 * progress; an exercise lesson sends its test results and per-test-type expression results.
 * Class code, assignment id and solution time (ms) are set only for a classroom assignment.
 */
public class LessonResult {
    private List<String> earnedKeys;
    private Integer progress;
    private List<TestResultModel> testResults;
    private List<ExpressionResultByTestTypeDTO> expressionResults;
    private String classCode;
    private String assignmentId;
    private Long solutionTime;
    private Integer thematicId;

    public LessonResult(List<String> earnedKeys, int progress) {
        this.earnedKeys = earnedKeys;
        this.progress = progress;
    }

    public LessonResult(List<TestResultModel> testResults, List<ExpressionResultByTestTypeDTO> expressionResults) {
        this.testResults = testResults;
        this.expressionResults = expressionResults;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setSolutionTime(long solutionTime) {
        this.solutionTime = solutionTime;
    }

    public void setThematicId(int thematicId) {
        this.thematicId = thematicId;
    }
}
