package com.application.xeropan.profile.controller;

/**
 * Told when a profile view has been measured and laid out.
 */
public interface ViewMeasureController {

    void viewMeasured();
}
