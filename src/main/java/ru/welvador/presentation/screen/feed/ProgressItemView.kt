/*
 * Shows a 50dp progress bar centred in a frame with 5dp padding. It has no fields or state, so
 * creating it is all it needs.
 */
package ru.welvador.presentation.screen.feed

import android.content.Context
import android.view.Gravity

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar

class ProgressItemView(context: Context) : _FrameLayout(context) {

    init {
        padding = dip(5)

        progressBar {

        }.lparams(dip(50), dip(50)) {
            gravity = Gravity.CENTER
        }
    }

}
