/*
 * Fits FloatingActionButton to MaterialSheetFab's AnimatedFab interface: the two-argument show
 * sets both translations before calling the inherited show, so the button appears already at that
 * offset.
 */
package ru.welvador.presentation.view

import android.content.Context
import android.util.AttributeSet

import com.gordonwong.materialsheetfab.AnimatedFab
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Floating action button that MaterialSheetFab can morph into its sheet: show() and hide() come
 * from FloatingActionButton, show(translationX, translationY) puts the button at that offset first.
 */
class Fab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FloatingActionButton(context, attrs), AnimatedFab {

    override fun show(translationX: Float, translationY: Float) {
        this.translationX = translationX
        this.translationY = translationY
        show()
    }
}
