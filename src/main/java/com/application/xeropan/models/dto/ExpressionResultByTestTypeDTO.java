package com.application.xeropan.models.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The expressions answered right and wrong in the tests of one test type, sent with the lesson
 * result.
 */
public class ExpressionResultByTestTypeDTO implements Serializable {
    private int testType;
    private List<Integer> successResults = new ArrayList<>();
    private List<Integer> failedResults = new ArrayList<>();

    public ExpressionResultByTestTypeDTO(int testType) {
        this.testType = testType;
    }

    public int getTestType() {
        return testType;
    }

    public void addSuccessResult(int expressionId) {
        successResults.add(expressionId);
    }

    public void addFailedResult(int expressionId) {
        failedResults.add(expressionId);
    }
}
