/*
 * Builds a clickable row for one schedule day with Anko's FrameLayout DSL: a day label at the
 * start edge and a small outlined counter at the end edge, both centered vertically. Both
 * TextViews are created once in init and kept in vals. This class styles and places them but never
 * sets their text, so whatever shows the row must fill both fields.
 */
package ru.welvador.presentation.screen.schedule

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.drawable.RoundOutlineDrawable
import ru.welvador.presentation.extension.applyLightFontFamily

@SuppressLint("ViewConstructor")
class ScheduleDayItemView(context: Context) : _FrameLayout(context) {

    /**
     * Assigned exactly once in init; only its styling is set here.
     */
    val dayText: TextView
    val pairCountText: TextView

    init {
        backgroundResource = R.drawable.bg_selectable_item

        isClickable = true

        horizontalPadding = dimen(R.dimen.padding_horizontal)

        // textView adds the child to this FrameLayout at once, and lparams then replaces its
        // layout params, so the FrameLayout gravity in that block decides where the label sits.
        dayText = textView {
            textSizeDimen = R.dimen.text_large
            textColorResource = R.color.onSecondary

            applyLightFontFamily()
        }.lparams(
            width = wrapContent,
            height = wrapContent
        ) {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        pairCountText = textView {
            verticalPadding = dip(4)
            horizontalPadding = dip(8)

            // Outline uses the same accent_light colour as the text; the second argument is 1dp
            // converted to pixels as a float.
            background = RoundOutlineDrawable(
                ContextCompat.getColor(context, R.color.accent_light),
                dip(1).toFloat()
            )

            textSizeDimen = R.dimen.text_small
            textColorResource = R.color.accent_light

            // This gravity aligns text inside the padded badge, while the lparams gravity below
            // pins the badge itself to the end edge.
            gravity = Gravity.END or Gravity.CENTER_VERTICAL

            applyLightFontFamily()
        }.lparams(
            width = wrapContent,
            height = wrapContent
        ) {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
    }
}
