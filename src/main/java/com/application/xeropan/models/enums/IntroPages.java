package com.application.xeropan.models.enums;

import com.application.xeropan.R;

/**
 * The pages of the onboarding story, in the order they are shown: a text and a picture each.
 */
public enum IntroPages {
    LEARN_EVERY_DAY(R.string.intro_page_learn_every_day, R.drawable.intro_page_learn_every_day),
    PRACTICE_WITH_CHATBOT(R.string.intro_page_practice_with_chatbot, R.drawable.intro_page_practice_with_chatbot),
    TRAVEL_THE_ISLANDS(R.string.intro_page_travel_the_islands, R.drawable.intro_page_travel_the_islands);

    private final int textRes;
    private final int imageRes;

    IntroPages(int textRes, int imageRes) {
        this.textRes = textRes;
        this.imageRes = imageRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
