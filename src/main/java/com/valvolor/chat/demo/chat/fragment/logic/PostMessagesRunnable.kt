/*
 * Appends a parsed batch to the message adapter, passing it a fresh mutable copy of the list.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message

internal class PostMessagesRunnable(private val owner: MessageBatchListener, private val messages: List<Message>): Runnable {
    override fun run() {
        owner.owner.messageAdapter().addMessages(messages.toMutableList())
    }
}
