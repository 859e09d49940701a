/*
 * Styles a section header as grey, all-caps text on a dark background, inset by the horizontal
 * padding and pinned to the bottom edge with 12dp below it.
 */
package ru.welvador.presentation.screen.survey.list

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

class SurveyTypeItemView(context: Context) : TextView(context) {

    init {
        backgroundResource = R.color.background_dark
        // A clickable view consumes the touches it receives, so taps on a header are not passed on
        // to the views behind it.
        isClickable = true

        horizontalPadding = context.dimen(R.dimen.padding_horizontal)
        bottomPadding = context.dip(12)

        textSizeDimen = R.dimen.text_normal
        textColorResource = R.color.text_gray
        gravity = Gravity.BOTTOM or Gravity.START

        isAllCaps = true
        applyRegularFontFamily()
    }
}
