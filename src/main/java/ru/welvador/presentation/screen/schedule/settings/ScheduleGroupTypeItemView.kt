/*
 * A section header for the schedule settings list. It is a clickable, all-caps gray label on a
 * dark background, with the text sitting at the bottom-start corner above 12dp of bottom padding.
 */
package ru.welvador.presentation.screen.schedule.settings

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen

import ru.welvador.R
import ru.welvador.presentation.extension.applyRegularFontFamily

@Suppress("MemberVisibilityCanBePrivate")
class ScheduleGroupTypeItemView(context: Context) : TextView(context) {

    init {
        backgroundResource = R.color.background_dark
        // Clickable, so taps on the header are consumed here rather than passed to views behind
        // it.
        isClickable = true
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        bottomPadding = dip(12)
        textSizeDimen = R.dimen.text_normal
        textColorResource = R.color.text_gray
        gravity = Gravity.START or Gravity.BOTTOM
        isAllCaps = true
        applyRegularFontFamily()
    }
}
