package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * One goal of a chatbot conversation and whether the user reached it.
 */
public class ChatBotGoalDTO implements Serializable {
    private String name;
    private boolean reached;

    public String getName() {
        return name;
    }

    public boolean isReached() {
        return reached;
    }
}
