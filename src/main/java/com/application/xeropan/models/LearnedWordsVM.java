package com.application.xeropan.models;

import com.application.xeropan.models.dto.ExpressionDTO;

import java.util.List;

/**
 * The expressions part of a lesson's result screen: the user's active and passive expression
 * counts, the vocabulary skill level and the expressions learned in the lesson. Sample test
 * expressions are shown without the user's own counts.
 */
public class LearnedWordsVM {

    private final int activeExpressionsCount;
    private final int passiveExpressionsCount;
    private final int vocabularyLevel;
    private final List<ExpressionDTO> expressions;
    private boolean sampleTestExpressions;

    public LearnedWordsVM(int activeExpressionsCount, int passiveExpressionsCount, int vocabularyLevel,
                          List<ExpressionDTO> expressions) {
        this.activeExpressionsCount = activeExpressionsCount;
        this.passiveExpressionsCount = passiveExpressionsCount;
        this.vocabularyLevel = vocabularyLevel;
        this.expressions = expressions;
    }

    public int getActive() {
        return activeExpressionsCount;
    }

    public int getPassive() {
        return passiveExpressionsCount;
    }

    public int getVocabularyLevel() {
        return vocabularyLevel;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }

    public boolean isSampleTestExpressions() {
        return sampleTestExpressions;
    }

    public void setSampleTestExpressions(boolean sampleTestExpressions) {
        this.sampleTestExpressions = sampleTestExpressions;
    }
}
