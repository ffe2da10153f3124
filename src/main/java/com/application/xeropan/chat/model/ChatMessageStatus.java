package com.application.xeropan.chat.model;

/**
 * Delivery state of a chat message. Messages are created UNSENT; the bot's reply is what confirms
 * them, so no other state is kept on the client.
 */
public enum ChatMessageStatus {
    UNSENT,
    SENT
}
