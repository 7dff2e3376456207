/*
 * Toggles the editor's options panel with a circular reveal centred at half the screen width and
 * at location[1], swapping it with editor_container. Maskhidden holds the state: when it is true
 * the panel is hidden, so a run shows the panel, hides the container and sets it to false.
 * Otherwise the panel shrinks, and only when that animation ends is it hidden, the container shown
 * and the flag set to true. Below Lollipop the io.codetail support animator is used, with its
 * reverse playing the hide; from Lollipop on, the platform animator runs from radius 0 to the
 * larger side or back.
 */
package com.evnelia.makersapp.Activties

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import com.evnelia.makersapp.R
import com.evnelia.makersapp.Utils.Pixels
import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils

internal class RunAnimationRunnable(val editor: Activity_Editor,
                                    val location : IntArray,
                                    val optionsContainer : LinearLayout) : Runnable {
    override fun run() {

        val centerX = Pixels.getScreenWidth(editor) / 2
        // The horizontal centre of the screen is the x, and location[1] is used as the y.
        val centerY = location[1]

        // The larger panel side is the full radius; for example, a 1080 by 600 panel grows from 0
        // to 1080.
        val initialRadius = Math.max(optionsContainer.width, optionsContainer.height)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val circularReveal = ViewAnimationUtils.createCircularReveal(optionsContainer, centerX, centerY, 0f,
                    initialRadius.toFloat())
            circularReveal.interpolator = AccelerateDecelerateInterpolator()
            // The reverse is built from the same reveal, so it runs from the full radius back to
            // 0.
            val circularRevReverse = circularReveal.reverse()

            // Maskhidden must be set before this runs, since the !! throws on null.
            if (editor.Maskhidden!!) {
                optionsContainer.visibility = View.VISIBLE
                circularReveal.start()
                editor.Maskhidden = false
                editor.findViewById<LinearLayout>(R.id.editor_container).visibility = View.INVISIBLE

            } else {
                circularRevReverse.addListener(object : SupportAnimator.AnimatorListener {
                    override fun onAnimationStart() {

                    }

                    override fun onAnimationEnd() {
                        optionsContainer.visibility = View.INVISIBLE
                        editor.findViewById<LinearLayout>(R.id.editor_container).visibility = View.VISIBLE
                        editor.Maskhidden = true
                    }

                    override fun onAnimationCancel() {

                    }

                    override fun onAnimationRepeat() {

                    }

                })
                circularRevReverse.start()
            }
        }else{
            if(editor.Maskhidden!!){
                optionsContainer.visibility = View.VISIBLE
                optionsContainer.requestLayout()
                android.view.ViewAnimationUtils.createCircularReveal(optionsContainer, centerX, centerY, 0f, initialRadius.toFloat()).start()
                editor.Maskhidden=false
                editor.findViewById<LinearLayout>(R.id.editor_container).visibility=View.INVISIBLE
            }else {
                // The radii are swapped so the panel shrinks to nothing; the state changes only in
                // onAnimationEnd, so a second run during the animation still sees Maskhidden as
                // false.
                val anim = android.view.ViewAnimationUtils.createCircularReveal(optionsContainer, centerX, centerY, initialRadius.toFloat(), 0f)
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        optionsContainer.visibility = View.INVISIBLE
                        editor.Maskhidden=true
                        editor.findViewById<LinearLayout>(R.id.editor_container).visibility=View.VISIBLE
                    }
                })
                anim.start()
            }
        }
    }

}
