package com.application.xeropan.core.event;

/**
 * An expression of the chat was translated for the user; it counts as learned in the lesson.
 */
public class TranslationEvent extends Event {

    private final String expression;
    private final String translatedExpression;

    public TranslationEvent(String expression, String translatedExpression) {
        this.expression = expression;
        this.translatedExpression = translatedExpression;
    }

    public String getExpression() {
        return expression;
    }

    public String getTranslatedExpression() {
        return translatedExpression;
    }
}
