package com.application.xeropan.chat.model;

/**
 * How fast the chatbot speaks, in the order of the rows of the speed popup (row i is the constant
 * with ordinal i). getSpeakRate() is a percentage offset: the text-to-speech rate is
 * (speakRate + 25) / 100, so MID speaks at the normal rate.
 */
public enum ChatBotSpeed {
    SLOW(50),
    MID(75),
    QUICK(100),
    VERY_QUICK(125);

    private final int speakRate;

    ChatBotSpeed(int speakRate) {
        this.speakRate = speakRate;
    }

    public int getSpeakRate() {
        return speakRate;
    }
}
