/*
 * Lays out adapter-built item views in a vertical column with no scroll bars, and slides the whole
 * view sideways by animating translationX between three positions. The three animate methods share
 * state and currentAnimator. state records the target position as soon as an animation starts, and
 * currentAnimator is non-null while one runs, so a non-forced request made mid-animation is
 * dropped. The adapter must be assigned before notifyDataSetChanged, and that must run before
 * notifyItemChanged so that child indexes line up with adapter positions.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.appcompat.v7._LinearLayoutCompat
import org.jetbrains.anko.appcompat.v7.linearLayoutCompat
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.space
import org.jetbrains.anko.wrapContent
import android.graphics.drawable.ColorDrawable
import ru.welvador.R

@SuppressLint("ViewConstructor")
class HorizontalTranslationScrollView(context: Context) : _ScrollView(context) {
    /**
     * Horizontal offset in pixels for the side positions: LEFT moves to +translation and RIGHT to
     * -translation.
     */
    var translation: Int = 0
    var animationDuration = 200L

    lateinit var adapter: ScheduleEditAdapter

    /**
     * Target of the last accepted animation, not necessarily where the view is now, because it is
     * set before the animator runs.
     */
    private var state: State = State.INITIAL
    private var currentAnimator: Animator? = null

    private lateinit var container: _LinearLayoutCompat

    init {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER

        linearLayoutCompat {
            container = this
            orientation = LinearLayoutCompat.VERTICAL
            clipChildren = false
            showDividers = LinearLayoutCompat.SHOW_DIVIDER_MIDDLE
            setDividerDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.background_dark)))
        }
    }

    /**
     * Example: with translation = 100 and the view at rest, this animates translationX from 0 to
     * 100 over animationDuration ms after delay. Calling it again, during or after that run,
     * returns at once because state is already LEFT. Starting from the current translationX lets a
     * forced call continue from mid-way.
     */
    fun animateToLeft(isForce: Boolean = false, delay: Long = 0L) {
        if (state == State.LEFT) return
        if (currentAnimator != null) {
            if (isForce) {
                // Cancelling fires the old animator's cancel listener, which clears
                // currentAnimator before the new animator is stored below.
                currentAnimator?.cancel()
            } else {
                return
            }
        }
        state = State.LEFT
        currentAnimator = ObjectAnimator.ofFloat(this, "translationX", translationX, translation.toFloat()).apply {
            duration = animationDuration
            startDelay = delay
            addListener(object : Animator.AnimatorListener {
                // Both cancel and end clear the field, so the next request is not treated as
                // overlapping.
                override fun onAnimationCancel(animation: Animator?) {
                    currentAnimator = null
                }

                override fun onAnimationEnd(animation: Animator?) {
                    currentAnimator = null
                }

                override fun onAnimationRepeat(animation: Animator?) = Unit
                override fun onAnimationStart(animation: Animator?) = Unit
            })
            start()
        }
    }

    fun animateToRight(isForce: Boolean = false, delay: Long = 0L) {
        if (state == State.RIGHT) return
        if (currentAnimator != null) {
            if (isForce) {
                currentAnimator?.cancel()
            } else {
                return
            }
        }
        state = State.RIGHT
        // Mirrors animateToLeft with the negative offset; from LEFT with translation = 100 this
        // runs from 100 to -100.
        currentAnimator = ObjectAnimator.ofFloat(this, "translationX", translationX, -translation.toFloat()).apply {
            duration = animationDuration
            startDelay = delay
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator?) {
                    currentAnimator = null
                }

                override fun onAnimationEnd(animation: Animator?) {
                    currentAnimator = null
                }

                override fun onAnimationRepeat(animation: Animator?) = Unit
                override fun onAnimationStart(animation: Animator?) = Unit
            })
            start()
        }
    }

    fun animateToInitial(isForce: Boolean = false, delay: Long = 0L) {
        if (state == State.INITIAL) return
        if (currentAnimator != null) {
            if (isForce) {
                currentAnimator?.cancel()
            } else {
                return
            }
        }
        state = State.INITIAL
        // Returns to 0 from wherever the view currently sits, including mid-way through a
        // cancelled slide.
        currentAnimator = ObjectAnimator.ofFloat(this, "translationX", translationX, 0f).apply {
            duration = animationDuration
            startDelay = delay
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator?) {
                    currentAnimator = null
                }

                override fun onAnimationEnd(animation: Animator?) {
                    currentAnimator = null
                }

                override fun onAnimationRepeat(animation: Animator?) = Unit
                override fun onAnimationStart(animation: Animator?) = Unit
            })
            start()
        }
    }

    /**
     * Rebuilds every row: it clears the container, then creates and binds one item view per
     * adapter position in order, so child i shows position i.
     */
    fun notifyDataSetChanged() {
        with(container) {
            removeAllViews()
            (0 until adapter.itemCount).forEach { position ->
                addView(adapter.createItemView(this@HorizontalTranslationScrollView).also {
                    adapter.bindItemView(it, position)
                }, LinearLayoutCompat.LayoutParams(matchParent, wrapContent))
            }

            // A 50dp spacer after the last row; it is a child too, so the container holds
            // itemCount + 1 children.
            space {
                layoutParams = LinearLayoutCompat.LayoutParams(matchParent, dip(50))
            }
        }
    }

    fun notifyItemChanged(position: Int) = with(container) {
        // Out-of-range positions are ignored, and in-range ones rebind the existing child in place
        // without recreating it.
        if (adapter.itemCount > position && position >= 0) {
            // The cast holds for children made by createItemView; the trailing spacer sits after
            // the last valid position and is never reached here.
            adapter.bindItemView(getChildAt(position) as ScheduleEditItemView, position)
        }
    }

    enum class State {
       INITIAL, LEFT, RIGHT
    }
}
