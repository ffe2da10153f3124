/*
 * Carries the three read-only tab counters, filled only by deserialization. Nothing here adds them
 * up or checks them, and each reads 0 when the answer leaves it out.
 */
package com.application.xeropan.models.dto;

/**
 * The counters shown on the expression list's tabs.
 */
public class ExpressionHeaderInfoDTO {
    private int unknownExpressionCount;
    private int passiveExpressionCount;
    private int activeExpressionCount;

    public int getUnknownExpressionCount() {
        return unknownExpressionCount;
    }

    public int getPassiveExpressionCount() {
        return passiveExpressionCount;
    }

    public int getActiveExpressionCount() {
        return activeExpressionCount;
    }
}
