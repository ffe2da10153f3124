package com.application.xeropan.core.event;

import com.application.xeropan.chat.model.ChatHelpTextModel;

/**
 * A model answer offered by the chatbot's help was picked; its text is sent as the user's message.
 */
public class SelectModelAnswerEvent extends Event {

    private final ChatHelpTextModel modelAnswer;

    public SelectModelAnswerEvent(ChatHelpTextModel modelAnswer) {
        this.modelAnswer = modelAnswer;
    }

    public ChatHelpTextModel getModelAnswer() {
        return modelAnswer;
    }
}
