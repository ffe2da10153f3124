/*
 * Holds one chatbot conversation. The constructor fixes the user, the partner, the bot settings
 * and the message list, and the getters hand them back. The fields are final, but getMessages()
 * returns the stored list itself, so callers that add to it change this thread's own list.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.ChatBotDTO;
import com.application.xeropan.models.dto.UserDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One conversation with a chatbot: the user, the bot persona, the bot's settings and the
 * messages so far.
 */
public class ChatThreadDTO implements Serializable {
    private final UserDTO me;
    private final UserDTO partner;
    private final ChatBotDTO chatBot;
    private final ArrayList<ChatMessage> messages;

    public ChatThreadDTO(UserDTO me, UserDTO partner, ChatBotDTO chatBot, ArrayList<ChatMessage> messages) {
        this.me = me;
        this.partner = partner;
        this.chatBot = chatBot;
        // A null list becomes a new empty one, so getMessages() never returns null.
        this.messages = messages != null ? messages : new ArrayList<ChatMessage>();
    }

    public UserDTO getMe() {
        return me;
    }

    public UserDTO getPartner() {
        return partner;
    }

    public ChatBotDTO getChatBot() {
        return chatBot;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }
}
