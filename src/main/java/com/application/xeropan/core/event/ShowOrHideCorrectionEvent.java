package com.application.xeropan.core.event;

/**
 * The correction popup of the visible test is to be shown or hidden (toggled).
 */
public class ShowOrHideCorrectionEvent extends Event {
}
