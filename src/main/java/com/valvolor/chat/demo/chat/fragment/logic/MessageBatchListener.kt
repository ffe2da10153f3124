/*
 * Parses each socket event argument as a message and posts any non-empty batch to the handler as a
 * single runnable.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import io.socket.emitter.Emitter
import com.valvolor.chat.model.message.Message

internal class MessageBatchListener(internal val owner: ChatLogic): Emitter.Listener {

    override fun call(vararg args: Any?) {
        val messages = mutableListOf<Message>()
        args.forEach {
            // A null adapter or a null parse result drops that argument.
            owner.moshiMessageAdapter?.fromJson(it.toString())?.also(messages::add)
        }
        if (messages.isNotEmpty()) owner.handler.post(PostMessagesRunnable(this, messages))
    }

}
