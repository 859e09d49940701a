/*
 * Styles a single view passed to it as a (View) -> Unit function: an EditText loses its background
 * and is held to one line with padding and colours, while a TextInputLayout gets a selectable
 * background and top padding with its error area turned off.
 */
package ru.welvador.presentation.screen.schedule.editor.dialog

import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.lines
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import ru.welvador.R
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.setHintColorResource

/** Применяет стили к дочерним элементам диалога редактирования. */
object EditorFieldStyler : (View) -> Unit {

    override fun invoke(view: View) {
        // Any other view type matches no branch and is left unchanged.
        when (view) {
            is EditText -> {
                view.background = null
                view.horizontalPadding = view.context.dimen(R.dimen.padding_horizontal)
                view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                view.textColorResource = R.color.onSecondary
                view.setHintColorResource(R.color.text_gray_light)
                // Max lines, lines and single-line are all set so that the field stays one line
                // tall.
                view.maxLines = 1
                view.lines = 1
                view.singleLine = true
                view.applyLightFontFamily()
            }
            is TextInputLayout -> {
                view.backgroundResource = R.drawable.bg_selectable_item
                view.isErrorEnabled = false
                view.topPadding = view.context.dip(10)
                view.applyLightFontFamily()
            }
        }
    }
}
