/*
 * Animates controller changes as a horizontal slide combined with a fade. On push, the old view
 * slides half its width left and dims to alpha 0.3 while the new view enters from the right edge.
 * On pop, the old view slides out to the right while the revealed view returns from half its width
 * left and brightens to full.
 */
package ru.welvador.presentation.common

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler

class HorizontalWithAlphaChangeHandler : AnimatorChangeHandler {

    constructor()

    constructor(removesFromViewOnPush: Boolean) : super(removesFromViewOnPush)

    constructor(duration: Long) : super(duration)

    constructor(duration: Long, removesFromViewOnPush: Boolean) : super(duration, removesFromViewOnPush)

    override fun getAnimator(container: ViewGroup, from: View?, to: View?, isPush: Boolean, toAddedToContainer: Boolean): Animator {
        val animatorSet = AnimatorSet()

        if (isPush) {
            from?.let {
                animatorSet.playTogether(ObjectAnimator.ofFloat(from, View.TRANSLATION_X, 0f, -from.width * 0.5f),
                        ObjectAnimator.ofFloat(from, View.ALPHA, if (!toAddedToContainer) from.alpha else 1f, 0.3f))
            }
            // For a 1080 px wide view, translationX runs from 1080 to 0.
            to?.let { animatorSet.playTogether(ObjectAnimator.ofFloat(to, View.TRANSLATION_X, to.width.toFloat(), 0f)) }

        } else {
            // With only an end value given, the slide starts from the view's current translation.
            from?.let { animatorSet.playTogether(ObjectAnimator.ofFloat(from, View.TRANSLATION_X, from.width.toFloat())) }
            to?.let {
                // This mirrors the push: for a 1080 px view, it moves from -540 to 0 and, when
                // newly added, from alpha 0.3 to 1.
                animatorSet.playTogether(ObjectAnimator.ofFloat(to, View.TRANSLATION_X, -to.width * 0.5f, 0f),
                        ObjectAnimator.ofFloat(to, View.ALPHA, if (!toAddedToContainer) to.alpha else 0.3f, 1f))
            }
        }

        return animatorSet
    }

    override fun resetFromView(from: View) {
        // Clears the horizontal offset that the animation left on the outgoing view.
        from.translationX = 0f
    }

    override fun copy(): ControllerChangeHandler {
        // The copy keeps the duration and the removal flag.
        return HorizontalWithAlphaChangeHandler(animationDuration, removesFromViewOnPush())
    }
}
