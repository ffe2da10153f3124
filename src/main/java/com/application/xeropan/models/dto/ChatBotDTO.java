package com.application.xeropan.models.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The chatbot of a chatbot lesson: the bot API endpoint, the partner's name, the voice, pitch
 * and language of its speech, its emotion pictures and its goals. teachbotExpressionTestSolved
 * is true once the expression test that precedes the bot was solved.
 */
public class ChatBotDTO implements Serializable {
    private String endpoint;
    private String partner;
    private String langCode;
    private ChatBotVoice voice;
    private float pitch;
    private ChatBotEmotionsDTO emotions;
    private List<ChatBotGoalDTO> goals;
    private boolean teachbotExpressionTestSolved;

    public String getEndpoint() {
        return endpoint;
    }

    public String getPartner() {
        return partner;
    }

    public String getLangCode() {
        return langCode;
    }

    public ChatBotVoice getVoice() {
        return voice;
    }

    public float getPitch() {
        return pitch;
    }

    public ChatBotEmotionsDTO getEmotions() {
        return emotions;
    }

    public List<ChatBotGoalDTO> getGoals() {
        return goals;
    }

    public boolean isTeachbotExpressionTestSolved() {
        return teachbotExpressionTestSolved;
    }
}
