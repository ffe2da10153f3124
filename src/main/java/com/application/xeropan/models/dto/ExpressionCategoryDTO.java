package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.SubscriptionState;

import java.util.List;

/**
 * An expression category (topic): the tile in the expression learner and interest choosers, and
 * one page of its expressions when fetched on its own. checked marks a chosen interest.
 * Skeleton items are local loading placeholders.
 */
public class ExpressionCategoryDTO extends BaseResponseDTO {
    private int id;
    private String name;
    private String topic;
    private String icon;
    private SubscriptionState subscriptionState;
    private List<ExpressionDTO> expressions;
    private String next;
    private ExpressionHeaderInfoDTO expressionHeaderInfo;
    private boolean checked;
    private boolean skeleton;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public String getIcon() {
        return icon;
    }

    public SubscriptionState getSubscriptionState() {
        return subscriptionState;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }

    public String getNext() {
        return next;
    }

    public ExpressionHeaderInfoDTO getExpressionHeaderInfo() {
        return expressionHeaderInfo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSkeleton() {
        return skeleton;
    }

    static ExpressionCategoryDTO createSkeleton() {
        ExpressionCategoryDTO category = new ExpressionCategoryDTO();
        category.skeleton = true;
        return category;
    }
}
