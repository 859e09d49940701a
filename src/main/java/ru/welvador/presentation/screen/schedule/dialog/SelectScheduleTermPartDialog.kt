/*
 * Shows a modal dialog where the user picks one (year, term part, subgroup) triple for a group
 * from a spinner, then passes the choice to a callback. show sorts and filters the triples and
 * labels each with termPartToString. It preselects the last entry and keeps the dialog it builds
 * so that dismiss can close it. Each show first closes any dialog still open.
 */
package ru.welvador.presentation.screen.schedule.dialog

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import com.bluelinelabs.conductor.Controller
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk15.listeners.onItemSelectedListener
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import ru.welvador.R
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.TermPart
import ru.welvador.presentation.adapter.SimpleHintAdapter
import ru.welvador.presentation.extension.spinnerItemProvider

class SelectScheduleTermPartDialog {
    /**
     * Holds the dialog now on screen, or null once dismissed.
     */
    private var dialog: DialogInterface? = null
    private var group: Group? = null

    fun show(
            controller: Controller,
            group: Group,
            termParts: List<Triple<Int, TermPart, Int>>,
            onTermPartSelected: (Group, Triple<Int, TermPart, Int>) -> Unit
    ) {
        this.group = group
        dismiss()
        // Without an activity nothing is shown, though the group is already stored and any earlier
        // dialog is closed.
        val activity = controller.activity ?: return

        // Sorts by year, then term part value, then subgroup, so entries of one year and term sit
        // together and the highest comes last.
        val compareTermPart =
                compareBy<Triple<Int, TermPart, Int>>({ it.first }, { it.second.value }, { it.third })
        val sortedTermParts = termParts.sortedWith(compareTermPart)
        // When a year and term have several entries, only the subgroup-specific ones are offered
        val termPartsOfEachYearAndTerm =
                sortedTermParts
                        .groupBy { it.first to it.second }
                        .map { (_, termParts) ->
                            when {
                                // Example: (2, T, 0), (2, T, 1) and (2, T, 2) keep only subgroups
                                // 1 and 2, while a lone (3, T, 0) stays.
                                termParts.all { it.third == 0 } -> termParts
                                else -> termParts.filter { it.third != 0 }
                            }
                        }
                        .flatten()
        // associateWith keeps list order, so key positions match the spinner values, and duplicate
        // triples merge into one entry.
        val yearTermToString = termPartsOfEachYearAndTerm.associateWith { yearTerm ->
            termPartToString(activity, yearTerm)
        }
        // Throws NoSuchElementException when termParts is empty.
        var selectedYearTerm = yearTermToString.keys.last()

        val dialogBuilder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.schedule_settings_editor_dialog_title)
            setView(context.verticalLayout {
                customView<AppCompatSpinner> {
                    dropDownWidth = matchParent
                    val itemViewProvider = context.spinnerItemProvider(true)
                    adapter = SimpleHintAdapter(
                            yearTermToString.values.toList(),
                            0,
                            { _, _, data -> itemViewProvider(matchParent, data) },
                            { _, _, data -> itemViewProvider(matchParent, data) }
                    )
                    onItemSelectedListener {
                        // Maps the spinner position back to its triple through the matching key
                        // order.
                        onItemSelected { _, _, position, _ ->
                            selectedYearTerm = yearTermToString.keys.toList()[position]
                        }
                    }
                    // Matches the initial selectedYearTerm, so pressing open without touching the
                    // spinner returns the last entry.
                    setSelection(yearTermToString.size - 1)
                }.lparams(width = matchParent, height = wrapContent) {
                    topPadding = dip(10)
                    horizontalPadding = dip(8)
                }
            })
            setPositiveButton(R.string.open) { _, _ ->
                onTermPartSelected(group, selectedYearTerm)
            }
            setNegativeButton(R.string.cancel) { _, _ -> }
        }
        // Keeps the shown dialog for dismiss.
        dialog = dialogBuilder.show()
    }

    fun dismiss() {
        // Does nothing when no dialog is open.
        dialog?.dismiss()
        dialog = null
    }

    private fun termPartToString(activity: Activity, termPart: Triple<Int, TermPart, Int>): String {
        // Fills the year and term part value into the localized term template.
        val termNumber = String.format(
                activity.getString(R.string.schedule_settings_editor_dialog_term_number),
                termPart.first,
                termPart.second.value
        )
        // Subgroup 0 yields empty text, so the label then ends with a trailing space.
        val subgroup = when {
            termPart.third != 0 -> String.format(
                    activity.getString(R.string.schedule_settings_editor_dialog_subgroup),
                    termPart.third
            )
            else -> ""
        }
        return "$termNumber $subgroup"
    }
}
