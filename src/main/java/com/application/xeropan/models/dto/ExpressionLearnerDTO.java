/*
 * Carries the expression learner's counters and categories as read-only fields, plus a static
 * factory for loading placeholders. The factory builds its tiles through
 * ExpressionCategoryDTO.createSkeleton. That call compiles only because both classes share this
 * package and the method is package-private.
 */
package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression learner's overview: expression counters, the favourites' counters and badge,
 * and the expression categories.
 */
public class ExpressionLearnerDTO {
    /**
     * Sets how many placeholder tiles createSkeletonExpressionCategories returns, here 6.
     */
    private static final int SKELETON_COUNT = 6;

    private int activeExpressionCount;
    private int passiveExpressionCount;
    private int allExpressionCount;
    private boolean favouriteBadge;
    private int favouriteActiveCount;
    private int favouriteCount;
    private List<ExpressionCategoryDTO> categories;

    public int getActiveExpressionCount() {
        return activeExpressionCount;
    }

    public int getPassiveExpressionCount() {
        return passiveExpressionCount;
    }

    public int getAllExpressionCount() {
        return allExpressionCount;
    }

    public boolean getFavouriteBadge() {
        return favouriteBadge;
    }

    public int getFavouriteActiveCount() {
        return favouriteActiveCount;
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    /**
     * Null when the answer carried no categories.
     */
    public List<ExpressionCategoryDTO> getCategories() {
        return categories;
    }

    /**
     * Placeholder category tiles shown while the categories load.
     */
    public static List<ExpressionCategoryDTO> createSkeletonExpressionCategories() {
        // Each call returns a new list, so callers can replace the tiles with loaded categories
        // without affecting other calls.
        List<ExpressionCategoryDTO> categories = new ArrayList<>();
        for (int i = 0; i < SKELETON_COUNT; i++) {
            categories.add(ExpressionCategoryDTO.createSkeleton());
        }
        return categories;
    }
}
