package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression (word or phrase) the user met. Skeleton items are local loading placeholders.
 */
public class ExpressionDTO {
    private static final int SKELETON_COUNT = 10;

    private boolean skeleton;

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
