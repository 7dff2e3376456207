// Stand-in for the CircularReveal backport (no registry serves it), used below Android 5 only:
// it draws nothing, and start() tells its listeners that it started and ended.
package io.codetail.animation

import android.view.View
import android.view.animation.Interpolator

class SupportAnimator {
    interface AnimatorListener {
        fun onAnimationStart()
        fun onAnimationEnd()
        fun onAnimationCancel()
        fun onAnimationRepeat()
    }

    private val listeners = ArrayList<AnimatorListener>()
    var interpolator: Interpolator? = null

    fun addListener(listener: AnimatorListener) = listeners.add(listener)

    /**
     * Gives a fresh listenerless animator here; the library's reverse() plays the same reveal
     * backwards.
     */
    fun reverse() = SupportAnimator()

    fun start() = listeners.forEach { it.onAnimationStart(); it.onAnimationEnd() }
}

object ViewAnimationUtils {
    @JvmStatic
    fun createCircularReveal(view: View, centerX: Int, centerY: Int, startRadius: Float, endRadius: Float) = SupportAnimator()
}
