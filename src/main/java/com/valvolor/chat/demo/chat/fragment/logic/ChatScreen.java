package com.valvolor.chat.demo.chat.fragment.logic;

/**
 * The screen a ChatLogic drives (the classroom's chat page): what the logic tells it, and the
 * logic it owns.
 */
public interface ChatScreen {

    ChatLogic getLogic();

    /**
     * The conversation could not be joined (no connection, or the user is not a member); the
     * screen shows that the chat is not reachable.
     */
    void onChatNotAvailable();

    /**
     * The messages shown changed (a page, a batch or an own message arrived).
     */
    void onMessagesChanged();

    /**
     * A file chosen to be sent is of a type that is not sent or too big.
     */
    void onFileNotValid();
}
