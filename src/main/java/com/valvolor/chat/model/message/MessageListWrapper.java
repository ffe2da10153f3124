package com.valvolor.chat.model.message;

import java.util.List;

/**
 * A page of a conversation's messages (newest first) and whether older pages follow.
 */
public class MessageListWrapper {

    private List<Message> messages;
    private int page;
    private boolean hasMore;

    public List<Message> getMessages() {
        return messages;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
