/*
 * Adapts two lambdas to Animator.AnimatorListener: the first runs on start and the second on end.
 * Cancel and repeat are ignored, but a cancelled animator still reports end, so endCallback runs
 * then too.
 */
package app.ui.util

import android.animation.Animator

class CallbackAnimatorListener(
    private val startCallback: () -> Unit,
    private val endCallback: () -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        startCallback.invoke()
    }

    override fun onAnimationEnd(animation: Animator) {
        endCallback.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
