/*
 * A mutable bean built empty and filled through setters, one per answered test. type says which id
 * is meaningful: testId for LESSON_TEST, expressionId for WORD_TEST, and the other may be left at
 * its default 0.
 */
package com.application.xeropan.models.tests;

import java.io.Serializable;

/**
 * The result of one answered test. A lesson test is identified by testId, a word test by
 * expressionId.
 */
public class TestResultModel implements Serializable {
    private boolean result;
    private int testType;
    private int testId;
    private int expressionId;
    /**
     * Null until setType is called; the no-argument constructor also leaves result false and both
     * ids 0.
     */
    private TestType type;

    public enum TestType {
        LESSON_TEST,
        WORD_TEST
    }

    public TestResultModel() {
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    public TestType getType() {
        return type;
    }

    public void setType(TestType type) {
        this.type = type;
    }
}
