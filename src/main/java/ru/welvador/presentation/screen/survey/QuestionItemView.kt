/*
 * Builds a survey question row: a clickable, padded FrameLayout holding a single text view, plus
 * two prebuilt 20dp FontAwesome icons for the checked and unchecked states. The row only creates
 * the icons and does not attach either one, so the drawables are exposed for the code that binds
 * the row.
 */
package ru.welvador.presentation.screen.survey

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.extension.applyLightFontFamily

class QuestionItemView(context: Context) : _FrameLayout(context) {
    val check: IconicsDrawable
    val uncheck: IconicsDrawable
    val questionText: TextView

    init {
        backgroundResource = R.drawable.bg_selectable_item
        isClickable = true
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        verticalPadding = dip(5)

        // Green check-circle icon for the checked state; it is the same size as the unchecked
        // circle, so switching between them does not move the text.
        check = IconicsDrawable(context, FontAwesome.Icon.faw_check_circle)
                .color(IconicsColor.colorRes(R.color.green_600))
                .size(IconicsSize.dp(20))

        uncheck = IconicsDrawable(context, FontAwesome.Icon.faw_circle)
                .color(IconicsColor.colorRes(R.color.radio_button))
                .size(IconicsSize.dp(20))

        questionText = textView {
            textSizeDimen = R.dimen.text_large
            textColorResource = R.color.onSecondary
            // Leaves a 10dp gap between the text and any compound drawable, such as the check or
            // uncheck icon, once one is set.
            compoundDrawablePadding = dip(10)
            applyLightFontFamily()
        }.lparams(width = matchParent, height = wrapContent) {
            // Applies to the item view itself, not to the layout params
            minimumHeight = dip(40)
            // Unlike minimumHeight, gravity resolves to the FrameLayout.LayoutParams field, so it
            // places the text view inside the frame at the start and centred vertically.
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
    }
}
