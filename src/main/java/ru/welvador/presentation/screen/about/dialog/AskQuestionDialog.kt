/*
 * Shows a modal form in which the user writes a question, then turns the input into a subject and
 * a message body and hands both to the caller. `show` builds an AlertDialog in the controller's
 * activity. The dialog has a scrollable column of three text fields: name and group are prefilled
 * from the arguments, and the message field is empty. When OK is pressed, the field texts, device
 * and OS details and string resources are formatted into the subject and body. The result is
 * passed to `onPositive`, and Cancel calls `onNegative`. The open dialog is kept in one field, so
 * a later `show` replaces it and `dismiss` closes it.
 */
package ru.welvador.presentation.screen.about.dialog

import android.content.DialogInterface
import android.os.Build
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.Controller

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.editText

import ru.welvador.R
import ru.welvador.presentation.extension.applyCapWords
import ru.welvador.presentation.extension.applyCapCharacters
import ru.welvador.presentation.extension.applyCapSentences
import ru.welvador.presentation.extension.applyLightFontFamily

import java.util.Locale

class AskQuestionDialog {
    /**
     * Holds the dialog from the last `show` call, or null after `dismiss` or when no activity was
     * available.
     */
    private var sendMessageDialog: DialogInterface? = null

    fun show(
            controller: Controller,
            isStudent: Boolean,
            fullName: String,
            unitName: String,
            onPositive: (subject: String, message: String) -> Unit,
            onNegative: () -> Unit
    ) {
        // Index into the `ask_question_message_patterns` array: entry 0 for students and entry 1
        // otherwise, so the array needs at least two entries.
        val patternIndex = if (isStudent) 0 else 1

        // Closes any dialog opened earlier by this instance before a new one is built, so only one
        // is kept and shown at a time.
        sendMessageDialog?.dismiss()
        sendMessageDialog = null
        // If the controller has no activity, nothing is shown and the field stays null.
        controller.activity?.let { activity ->
            sendMessageDialog = AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
                setTitle(R.string.ask_question_description)

                // These are nullable vars because they are assigned inside the DSL blocks below.
                // The OK listener reads them only when clicked, so it sees whatever the user
                // typed.
                var nameEdit: EditText? = null
                var groupEdit: EditText? = null
                var messageEdit: EditText? = null

                // The ScrollView wrapper lets the form scroll when the multi-line message grows or
                // the keyboard takes up space.
                val formFormView = context.scrollView {
                    val formView = verticalLayout {
                        // FrameLayout params fit here because the parent is a ScrollView, which is
                        // a FrameLayout subclass.
                        layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                        verticalPadding = dimen(R.dimen.padding_vertical)
                        horizontalPadding = dimen(R.dimen.padding_horizontal)

                        nameEdit = editText {
                            textSizeDimen = R.dimen.text_normal
                            textColorResource = R.color.onSecondary
                            hintTextColor = ContextCompat.getColor(context, R.color.text_gray_light)
                            hintResource = R.string.ask_question_name_hint

                            singleLine = true
                            setText(fullName)
                            applyCapWords()
                            applyLightFontFamily()
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(5)
                        }

                        groupEdit = editText {
                            textSizeDimen = R.dimen.text_normal
                            textColorResource = R.color.onSecondary
                            hintTextColor = ContextCompat.getColor(context, R.color.text_gray_light)
                            hintResource = R.string.ask_question_group_hint

                            singleLine = true
                            setText(unitName)
                            applyCapCharacters()
                            applyLightFontFamily()
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(5)
                        }

                        messageEdit = editText {
                            textSizeDimen = R.dimen.text_normal
                            textColorResource = R.color.onSecondary
                            hintTextColor = ContextCompat.getColor(context, R.color.text_gray_light)
                            hintResource = R.string.ask_question_message_hint

                            singleLine = false
                            // Focus starts on the message field, since name and group usually
                            // arrive already filled in.
                            requestFocus()
                            applyCapSentences()
                            applyLightFontFamily()
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(5)
                        }
                    }
                }

                setView(formFormView)

                setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Falls back to an empty string if a field reference is still null, so
                        // formatting never receives null.
                        val name = nameEdit?.text?.toString() ?: ""
                        val group = groupEdit?.text?.toString() ?: ""
                        val message = messageEdit?.text?.toString() ?: ""

                        // Upper-casing with Locale.ROOT avoids locale-specific case rules; for
                        // example, brand "samsung" with model "Pixel" gives "SAMSUNG Pixel".
                        val deviceData = "${Build.BRAND.uppercase(Locale.ROOT)} ${Build.MODEL}"
                        val osData = "Android ${Build.VERSION.RELEASE}"

                        val baseSubject = activity.getString(R.string.ask_question_subject)
                        val subjectPattern = activity.getString(R.string.ask_question_subject_pattern)
                        // The subject pattern receives its arguments in the order base subject,
                        // name, group.
                        val baseSubjectData = String.format(
                                subjectPattern,
                                baseSubject,
                                name,
                                group
                        )

                        // The array is read from the activity's resources when OK is clicked, so
                        // it follows the current configuration.
                        val baseMessagePatternsArray = activity.resources
                                .getStringArray(R.array.ask_question_message_patterns)

                        // The arguments are supplied in the order name, group, message, device,
                        // OS, then a fixed literal. A pattern that references more than six
                        // arguments makes String.format throw MissingFormatArgumentException.
                        val text = String.format(
                                baseMessagePatternsArray[patternIndex],
                                name,
                                group,
                                message,
                                deviceData,
                                osData,
                                "0.2.11(10225)"
                        )

                        // This method only builds the subject and body; delivering them is up to
                        // the caller.
                        onPositive(baseSubjectData, text)
                    }
                })

                // Cancel only reports back through `onNegative`; AlertDialog closes the dialog
                // itself after the click.
                setNegativeButton(R.string.ask_question_cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        onNegative()
                    }
                })

            }.show()
        }
    }

    /**
     * Closes the dialog from the last `show`, if any, and forgets it; calling this again is a
     * no-op.
     */
    fun dismiss() {
        sendMessageDialog?.dismiss()
        sendMessageDialog = null
    }
}
