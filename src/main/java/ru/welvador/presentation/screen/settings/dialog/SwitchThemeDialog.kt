/*
 * Shows a theme picker in an AlertDialog built on the activity of a Conductor controller, with one
 * radio button per theme, and reports the picked theme id through a callback. The class keeps the
 * open dialog in a field. Showing a new dialog first closes any earlier one. A radio click and the
 * cancel button both go through dismiss, which also clears the field. If the controller has no
 * activity, nothing is shown.
 */
package ru.welvador.presentation.screen.settings.dialog

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.Controller

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.screen.settings.SettingsController

class SwitchThemeDialog {

    /**
     * Null when no dialog is open. It holds the value returned by the builder's show().
     */
    private var dialog: DialogInterface? = null

    fun show(
        controller: Controller,
        themes: List<SettingsController.Theme>,
        onThemeChanged: (themeId: Int) -> Unit
    ) {
        // Closes a dialog left from an earlier call, so only one is tracked at a time.
        dismiss()

        controller.activity?.let {
            val colors = intArrayOf(
                ContextCompat.getColor(it, R.color.radio_button),
                ContextCompat.getColor(it, R.color.accent)
            )
            // States pair with colors by index. The negated attribute matches unchecked buttons,
            // which get the radio_button color, and checked buttons get the accent color.
            val colorState = ColorStateList(arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)),
                colors)

            AlertDialog.Builder(it, R.style.AppTheme_Dialog).run {
                setTitle(R.string.settings_switch_theme_title)

                setView(context.scrollView {
                    verticalLayout {
                        layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                        verticalPadding = dimen(R.dimen.padding_vertical)
                        horizontalPadding = dimen(R.dimen.padding_horizontal)

                        radioGroup {
                            themes.forEach { data ->
                                val button = AppCompatRadioButton(context).apply {
                                    textSizeDimen = R.dimen.text_large
                                    textColorResource = R.color.onSecondary
                                    textResource = data.nameId
                                    // A theme with visible false still gets a button in the group,
                                    // but that button is GONE.
                                    visibility = if (data.visible) View.VISIBLE else View.GONE
                                    isChecked = data.isSelected()
                                    supportButtonTintList = colorState
                                    layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent).apply {
                                        // topPadding is a View extension and LayoutParams has
                                        // none, so inside this block it resolves to the button
                                        // from the outer apply.
                                        topPadding = dip(5)
                                    }
                                }

                                button.applyLightFontFamily()

                                // Dismissing first closes the dialog and clears the field before
                                // the caller reacts to the new theme id.
                                button.setOnClickListener { _ ->
                                    dismiss()
                                    onThemeChanged(data.themeId)
                                }

                                addView(button)
                            }
                        }.lparams(width = matchParent, height = wrapContent)

                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.onSecondary
                            // The note is visible only up to API 28 (P) and is GONE from API 29
                            // on.
                            visibility = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) View.VISIBLE else View.GONE
                            textResource = R.string.settings_switch_theme_message
                            applyLightFontFamily()
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }
                    }
                })

                setNegativeButton(R.string.cancel) { _, _ ->
                    dismiss()
                }

                // Builds and displays the dialog, keeping the result so dismiss can close it
                // later.
                dialog = show()
            }
        }
    }

    /**
     * When no dialog is open, this only leaves the field null.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
