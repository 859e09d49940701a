/*
 * Gates touch handling on one flag: when swipeable is false, both touch methods return false
 * without reaching ViewPager, so it neither intercepts nor drags and child views still get the
 * touches.
 */
package ru.welvador.presentation.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be turned off; pages still change through setCurrentItem.
 */
class NonSwipeableViewPager(context: Context) : ViewPager(context) {

    private var swipeable = true

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = swipeable && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipeable && super.onInterceptTouchEvent(ev)
}
