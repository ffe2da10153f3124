package com.application.xeropan.presentation;

/**
 * The kind of a CEO message; a CEO notification carries the ordinal as its notification group
 * type. An invitation message opens its speech bubble on the island at once.
 */
public enum CeoMessageType {
    INVITE_MESSAGE
}
