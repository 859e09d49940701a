/*
 * Builds one list row for GroupAdapter in code: a single checkbox spanning the row's width, whose
 * label and checked state the adapter sets on each bind.
 */
package ru.welvador.presentation.screen.notifications.addnotification

import android.content.Context
import android.widget.CheckBox

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.extension.applyRegularFontFamily

class GroupItemView(context: Context) : _RelativeLayout(context) {
    /**
     * Assigned in init, so it is set once the constructor returns.
     */
    lateinit var groupCheckBox: CheckBox

    init {
        groupCheckBox = checkBox {
            textSizeDimen = R.dimen.text_normal
            textColorResource = R.color.onSecondary
            applyRegularFontFamily()
        }.lparams(matchParent, wrapContent)
    }
}
