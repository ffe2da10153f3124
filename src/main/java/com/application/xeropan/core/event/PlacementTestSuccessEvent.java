package com.application.xeropan.core.event;

/**
 * The placement test ended with a recommended level.
 */
public class PlacementTestSuccessEvent extends Event {
}
