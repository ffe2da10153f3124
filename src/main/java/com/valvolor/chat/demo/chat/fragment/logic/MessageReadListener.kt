/*
 * Logs success when the read acknowledgement's first argument is non-null, otherwise failure.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.util.Log
import io.socket.client.Ack

class MessageReadListener internal constructor(): Ack {

    override fun call(vararg args: Any?) {
        if (args.getOrNull(0) != null) Log.d("MSG_READ", "Success") else Log.d("MSG_READ", "Fail")
    }
}
