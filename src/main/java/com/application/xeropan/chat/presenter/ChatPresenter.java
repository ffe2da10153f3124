package com.application.xeropan.chat.presenter;

import com.application.xeropan.chat.model.ChatMessageDTO;

/**
 * The chat screen as its parts see it: a new message of the user goes on screen and to the bot.
 */
public interface ChatPresenter {
    void addNewMessage(ChatMessageDTO message);
}
