package com.application.xeropan.modules.tooltip;

/**
 * Told when the user closes a tooltip with its OK button.
 */
public interface TooltipListener {
    void okButtonClicked();
}
