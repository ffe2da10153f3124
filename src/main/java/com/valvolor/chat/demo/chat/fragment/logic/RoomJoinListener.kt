package com.valvolor.chat.demo.chat.fragment.logic

import android.util.Log
import app.config.AppConfig
import com.valvolor.chat.model.message.ConversationMember
import io.socket.client.Ack

// Acknowledgement of a room join; the first non-null argument carries the joined member as JSON.
internal class RoomJoinListener(internal val owner: ChatLogic) : Ack {
    override fun call(vararg os: Any?) {
        Log.d("Socket", "Joined to room")
        // Null when every argument is null or none arrive.
        val response = os.firstOrNull { it != null }
        if (owner.isJoinedAsMember) {
            val member: ConversationMember? = owner.moshiMemberAdapter?.fromJson(response.toString())
            val userId = member?.userId
            if (userId != null) {
                Log.d("USERID after join: ", userId.toString())
                // The user id is stored globally before the joined callback is queued. A member
                // that fails to parse, or has no id, queues neither callback.
                AppConfig.instance.userId = userId
                owner.handler.post(JoinedRunnable(this))
            }
        } else {
            owner.handler.post(JoinFailedRunnable(this))
        }
    }
}
