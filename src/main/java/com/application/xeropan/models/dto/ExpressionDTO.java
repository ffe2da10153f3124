package com.application.xeropan.models.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An expression (word or phrase) the user met, with its translation and whether the user marked
 * it as a favourite. Skeleton items are local loading placeholders.
 */
public class ExpressionDTO implements Serializable {
    private static final int SKELETON_COUNT = 10;

    private int id;
    private String expression;
    private String translation;
    private boolean favourite;
    private boolean skeleton;

    public ExpressionDTO() {
    }

    /**
     * A word looked up during a lesson, with its translation.
     */
    public ExpressionDTO(String expression, String translation) {
        this.expression = expression;
        this.translation = translation;
    }

    public int getId() {
        return id;
    }

    public String getExpression() {
        return expression;
    }

    public String getTranslation() {
        return translation;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public boolean isSkeleton() {
        return skeleton;
    }

    /**
     * Placeholder rows shown while the first page loads.
     */
    public static List<ExpressionDTO> createSkeletonExpressions() {
        List<ExpressionDTO> expressions = new ArrayList<>();
        for (int i = 0; i < SKELETON_COUNT; i++) {
            ExpressionDTO expression = new ExpressionDTO();
            expression.skeleton = true;
            expressions.add(expression);
        }
        return expressions;
    }
}
