package com.application.xeropan.models.dto;

import java.util.HashMap;

/**
 * A chatbot's emotion pictures: emotion name to image URL (JSON: a plain object).
 */
public class ChatBotEmotionsDTO extends HashMap<String, String> {

    public ChatBotEmotionsDTO() {
    }

    public String getEmotionUrl(String emotion) {
        return get(emotion);
    }
}
