/*
 * Builds a survey option row: a padded, clickable item with a selectable background that holds
 * three empty containers, one radio group, one vertical layout and one plain linear layout, for
 * the different kinds of option input.
 */
package ru.welvador.presentation.screen.survey

import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import ru.welvador.R

class OptionItemView(context: Context) : _RelativeLayout(context) {
    lateinit var radioGroup: RadioGroup
    lateinit var checkBoxGroup: LinearLayout
    lateinit var editText: LinearLayout

    init {
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        verticalPadding = dip(5)
        backgroundResource = R.drawable.bg_selectable_item
        // Clickable so that the selectable background drawable can show its pressed state.
        isClickable = true
        clipToPadding = false

        radioGroup = radioGroup {
        }.lparams(width = matchParent, height = wrapContent) {
            // All three containers use ALIGN_PARENT_TOP with no rule relating them to each other,
            // so they take the same top slot and overlap whenever more than one has content.
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        checkBoxGroup = verticalLayout {
        }.lparams(width = matchParent, height = wrapContent) {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        editText = linearLayout {
        }.lparams(width = matchParent, height = wrapContent) {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
    }
}
