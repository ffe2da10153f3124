/*
 * Hides the owning screen's loading indicator when this runnable executes.
 */
package com.valvolor.chat.demo.chat.fragment.logic

internal class DismissLoadingRunnable(private val owner: ChatScreen): Runnable {
    override fun run() {
        owner.logic.loadingController().setVisible(false)
    }
}
