/*
 * Builds a clickable schedule entry as an Anko RelativeLayout with five TextViews. The time and
 * date sit at top left and an event-type chip at top right. The subject spans the full width
 * beneath the time, and the object name and room share the bottom edge at left and right. Rules
 * such as below() refer to sibling resource ids, so each id is set inside textView before any
 * later lparams block names it. The text itself is left to callers through the fields.
 */
package ru.welvador.presentation.screen.schedule

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.drawable.RoundFillDrawable
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.extension.applyRegularFontFamily

@SuppressLint("ViewConstructor")
class ScheduleItemView(context: Context) : _RelativeLayout(context) {

    /**
     * Although declared lateinit, every field is assigned in init, so reads after construction
     * find a value.
     */
    lateinit var timeDateText: TextView
    lateinit var eventTypeText: TextView
    lateinit var subjectText: TextView
    lateinit var objectNameText: TextView
    lateinit var roomText: TextView

    init {
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        verticalPadding = dimen(R.dimen.padding_vertical)

        backgroundResource = R.drawable.bg_selectable_item

        isClickable = true

        // Lets children draw into the padding area instead of being clipped at its inner edge.
        clipToPadding = false

        timeDateText = textView {
            // subjectText's below() rule looks up this id; without it the subject would not be
            // placed under the date line.
            id = R.id.schedule_item_pair_date

            textSizeDimen = R.dimen.text_normal
            textColorResource = R.color.onSecondary
            singleLine = true
            gravity = Gravity.START or Gravity.CENTER_VERTICAL

            applyMediumFontFamily()
        }.lparams(
            width = wrapContent,
            height = wrapContent
        ) {
            alignParentTop()
            alignParentLeft()
        }

        eventTypeText = textView {
            id = R.id.schedule_item_pair_event_type

            // Filled rounded background in indigo_700_25, with 3dp converted to pixels as a float,
            // giving the type label a chip look.
            background = RoundFillDrawable(
                ContextCompat.getColor(context, R.color.indigo_700_25),
                dip(3).toFloat()
            )

            textSizeDimen = R.dimen.text_small
            textColorResource = R.color.onSecondary
            verticalPadding = dip(1)
            horizontalPadding = dip(3)
            // A long type name wraps to at most two lines, then ends in an ellipsis.
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END

            gravity = Gravity.START or Gravity.CENTER_VERTICAL

            applyLightFontFamily()
        }.lparams(
            width = wrapContent,
            height = wrapContent
        ) {
            alignParentTop()
            alignParentRight()
        }

        subjectText = textView {
            id = R.id.schedule_item_pair_subject

            textSizeDimen = R.dimen.text_large
            textColorResource = R.color.onSecondary

            gravity = Gravity.START or Gravity.CENTER_VERTICAL

            applyRegularFontFamily()
        }.lparams(
            width = matchParent,
            height = wrapContent
        ) {
            // Together with matchParent width, below(date) puts the subject on its own full-width
            // line; the 5dp margins separate it from the date above and the name below.
            alignParentLeft()

            below(R.id.schedule_item_pair_date)

            topMargin = dip(5)
            bottomMargin = dip(5)
        }

        objectNameText = textView {
            id = R.id.schedule_item_pair_object_name

            textSizeDimen = R.dimen.text_small
            textColorResource = R.color.onSecondary
            gravity = Gravity.START or Gravity.CENTER_VERTICAL

            applyLightFontFamily()
        }.lparams(
            width = wrapContent,
            height = wrapContent
        ) {
            // Pinned to the bottom edge while below(subject) also keeps its top under the subject,
            // so it fills the space between them.
            alignParentBottom()
            alignParentLeft()

            below(R.id.schedule_item_pair_subject)
        }

        roomText = textView {
            id = R.id.schedule_item_pair_room

            textSizeDimen = R.dimen.text_normal
            textColorResource = R.color.onSecondary

            singleLine = true
            gravity = Gravity.END or Gravity.CENTER_VERTICAL

            applyLightFontFamily()
        }.lparams {
            width = wrapContent
            height = wrapContent

            // Shares the bottom edge with objectNameText, with the room on the right and the name
            // on the left.
            alignParentBottom()
            alignParentRight()
        }
    }
}
