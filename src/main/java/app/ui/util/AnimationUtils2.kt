/*
 * Runs linear alpha fades on a view. fadeIn and fadeOut fix the alpha range, 0 to 1 or 1 to 0, and
 * pass everything to animateFade, which builds the animator with createFadeAnimator and starts it
 * at once. The callbacks reach the animator through CallbackAnimatorListener. No animator is kept,
 * so a running fade can't be cancelled through these methods.
 */
package app.ui.util

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class AnimationUtils2 {
    companion object {
        /**
         * The defaults give a 300 ms fade with no delay and no-op callbacks.
         */
        fun fadeIn(
            targetView: View,
            duration: Long = 300L,
            startDelay: Long = 0L,
            onStart: () -> Unit = DefaultStartAction,
            onEnd: () -> Unit = DefaultEndAction
        ) {
            animateFade(
                targetView = targetView,
                start = 0f,
                end = 1f,
                duration = duration,
                startDelay = startDelay,
                onStart = onStart,
                onEnd = onEnd
            )
        }

        fun createFadeAnimator(
            targetView: View,
            start: Float,
            end: Float,
            duration: Long,
            startDelay: Long,
            onStart: () -> Unit,
            onEnd: () -> Unit
        ): ObjectAnimator {
            // Animates View.ALPHA from start to end at a constant rate. For example, a 300 ms fade
            // from 0 to 1 is at alpha 0.5 after 150 ms of running time.
            return ObjectAnimator.ofFloat(targetView, View.ALPHA, start, end).apply {
                this.duration = duration
                interpolator = LinearInterpolator()
                addListener(CallbackAnimatorListener(onStart, onEnd))
                this.startDelay = startDelay
            }
        }

        fun animateFade(
            targetView: View,
            start: Float,
            end: Float,
            duration: Long,
            startDelay: Long,
            onStart: () -> Unit,
            onEnd: () -> Unit
        ) {
            createFadeAnimator(targetView, start, end, duration, startDelay, onStart, onEnd).start()
        }

        /**
         * This is the mirror of fadeIn and uses its own no-op defaults for the callbacks.
         */
        fun fadeOut(
            targetView: View,
            duration: Long = 300L,
            startDelay: Long = 0L,
            onStart: () -> Unit = DefaultFadeOutStartAction,
            onEnd: () -> Unit = DefaultFadeOutEndAction
        ) {
            animateFade(
                targetView = targetView,
                start = 1f,
                end = 0f,
                duration = duration,
                startDelay = startDelay,
                onStart = onStart,
                onEnd = onEnd
            )
        }
    }
}
