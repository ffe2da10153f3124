package com.valvolor.chat.demo.chat.fragment.logic

/**
 * Posted by RoomJoinListener on the chat's main-thread handler when the join was not as a member:
 * the chat shows that it is not available.
 */
internal class JoinFailedRunnable(private val owner: RoomJoinListener) : Runnable {
    override fun run() {
        owner.owner.onJoinFailed()
    }
}
