/*
 * Forwards a change only while the event is pending, atomically clearing the flag so each pending
 * event is delivered once.
 */
package com.valvolor.chat.core.api

import androidx.lifecycle.Observer

class SingleEventObserver<T>(private val event: LiveEvent, private val observer: Observer<T>) :
    Observer<T> {

    override fun onChanged(t: T) {
        if (event.pending.compareAndSet(true, false)) {
            observer.onChanged(t)
        }
    }
}
