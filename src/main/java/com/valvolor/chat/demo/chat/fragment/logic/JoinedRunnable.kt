package com.valvolor.chat.demo.chat.fragment.logic

/**
 * Posted by RoomJoinListener on the chat's main-thread handler once the conversation is joined
 * as a member: the chat loads its messages.
 */
internal class JoinedRunnable(private val owner: RoomJoinListener) : Runnable {
    override fun run() {
        owner.owner.onJoined()
    }
}
