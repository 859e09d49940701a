/*
 * Declares the schedule screen as a pair of interfaces: a View that the Controller drives, and a
 * Controller that the View calls back with user events. Each extends the matching BaseContract
 * type, parameterized by the other, so each side is typed to its counterpart. The View gets title,
 * name and item text to display; the Controller holds the day lists and two mutable flags.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.Group
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.viewmodel.ScheduleDay

interface ScheduleContract : BaseContract {

    interface View : BaseContract.View<Controller> {

        val uiResolution: UiResolution

        fun scheduleLoaded(title: String)
        fun hideSelectScheduleDialog()
        fun hideSelectScheduleTermPartDialog()
        fun scheduleUpdated(scheduleName: String)
        fun scheduleNotUpdated(scheduleName: String)
        fun sessionUpdated(sessionName: String)
        fun showUpdateScheduleDialog(updateItems: String)
        fun hideUpdateScheduleDialog()
        fun scheduleDeleted(scheduleName: String)
        fun showSelectScheduleDialog()
        fun showScheduleScreen()
        fun hideScheduleScreen()
        fun showEmptyScreen()
        fun hideEmptyScreen()
        fun showEditButton()
        fun hideEditButton()
        fun showNotFoundMessage(isLecturer: Boolean)
        fun hideNotFoundMessage()
        fun hideWeekTab()
        fun selectCurrentWeekAndDay(week: WeekNumber, day: Int)
        fun showConfirmUpdateDialog()
        /**
         * Each term part arrives as a Triple of Int, TermPart and Int, and that same Triple type
         * comes back through onTermPartSelected.
         */
        fun showSelectScheduleTermPartDialog(group: Group, termParts: List<Triple<Int, TermPart, Int>>)
    }

    interface Controller : BaseContract.Controller<View> {

        val scheduleDays: List<ScheduleDay>
        val firstWeekDays: List<ScheduleDay>
        val secondWeekDays: List<ScheduleDay>
        var useNewSchedule: Boolean

        fun onNavigationPressed()
        fun onScheduleUpdate()
        fun onUpdateSchedulePositivePressed()
        /**
         * The do-not-show-again choice is passed together with the negative answer, in a single
         * call.
         */
        fun onUpdateScheduleNegativePressed(isDoNotShowAgain: Boolean)
        fun onEditorPressed()
        fun onSettingsPressed()
        fun onSelectSchedulePressed()
        fun onScheduleTypeSelected(type: ScheduleType)
        fun onConfirmScheduleUpdate()
        /**
         * The group is nullable here, although showSelectScheduleTermPartDialog always supplies a
         * non-null Group.
         */
        fun onTermPartSelected(group: Group?, termPart: Triple<Int, TermPart, Int>)
        var dayViewVisible: Boolean
        fun onWeekTogglePressed()
    }

}
