package com.application.xeropan.models.tests;

import java.io.Serializable;
import java.util.List;

/**
 * One exercise of a lesson. testType selects the exercise kind (3: choose the answer, 12: build
 * the sentence from word tiles, 14: type the text, ...). answers are the choices or tiles shown;
 * solution is the right answer (for 12, the sentence the tiles build, words joined by single
 * spaces). instruction names the "TestInfo." help text; grammarHelper is the grammar hint.
 * An id of 0 marks a word test.
 */
public class TestDTO implements Serializable {
    private int id;
    private int testType;
    private int expressionId;
    private String title;
    private String instruction;
    private String grammarHelper;
    private String question;
    private List<String> answers;
    private String solution;
    private List<TestAssetDTO> assets;

    public int getId() {
        return id;
    }

    public int getTestType() {
        return testType;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public String getTitle() {
        return title;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getGrammarHelper() {
        return grammarHelper;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public String getSolution() {
        return solution;
    }

    public List<TestAssetDTO> getAssets() {
        return assets;
    }
}
