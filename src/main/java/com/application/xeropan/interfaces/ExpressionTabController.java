package com.application.xeropan.interfaces;

import com.application.xeropan.models.dto.ExpressionHeaderInfoDTO;

/**
 * The screen holding the expression tabs; a list page hands it the expression counts it received
 * so the tab bar can show them.
 */
public interface ExpressionTabController {
    void updateTabBar(ExpressionHeaderInfoDTO expressionHeaderInfo);
}
