/*
 * Builds one survey row in code: a FrameLayout with padding and a selectable background, holding a
 * single text view for the survey name, plus a green check icon that the adapter attaches to that
 * text when the survey is passed.
 */
package ru.welvador.presentation.screen.survey.list

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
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
import ru.welvador.presentation.extension.applyRegularFontFamily

class SurveyItemView(context: Context) : _FrameLayout(context) {

    /**
     * Created and styled once per row view and reused on every bind; the adapter only decides
     * whether it is shown.
     */
    val check: IconicsDrawable = IconicsDrawable(context, FontAwesome.Icon.faw_check_circle1)
    val surveyName: TextView

    init {
        horizontalPadding = context.dimen(R.dimen.padding_horizontal)
        verticalPadding = dip(5)
        backgroundResource = R.drawable.bg_selectable_item

        check.apply {
            color(IconicsColor.colorRes(R.color.green_600))
            size(IconicsSize.dp(20))
        }

        // Anko's textView adds the new TextView as a child of this layout and returns it, which is
        // how the val gets assigned in init.
        surveyName = textView {
            textSizeDimen = R.dimen.text_normal
            textColorResource = R.color.onSecondary
            compoundDrawablePadding = context.dip(10)

            applyRegularFontFamily()
        }

        surveyName.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
            minimumHeight = context.dip(50)
            // Keeps the name at the start edge and vertically centred within the row.
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
    }
}
