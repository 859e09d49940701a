/*
 * Defines the paired view and controller interfaces of a schedule editor screen, each typed by the
 * other through BaseContract. The view side shows state and dialogs, while the controller side
 * takes user actions, from drops and dialog saves to exit choices. The controller also exposes
 * whether edits happened and the schedule entries grouped under Int keys. The edit dialog's
 * parameters mirror onSaveSchedulePressed, so its fields can pass back unchanged.
 */
package ru.welvador.presentation.screen.schedule.editor

import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTime
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem

interface ScheduleEditorContract : BaseContract {
    interface View : BaseContract.View<Controller> {
        fun scheduleLoaded(groupName: String)
        fun showScheduleInfo(message: String)
        /**
         * weekNumber has no default and follows defaulted strings, so a caller that omits any of
         * them must pass weekNumber by name.
         */
        fun showEditStudentScheduleDialog(
            item: ScheduleEditTimeItem,
            isNew: Boolean,
            subject: String = "",
            room: String = "",
            building: String = "",
            lecturerFirstName: String = "",
            lecturerMiddleName: String = "",
            lecturerLastName: String = "",
            eventType: String = "",
            weekNumber: WeekNumber
        )

        fun hideEditStudentScheduleDialog()
        fun showConfirmExitDialog()
        fun updateItem(item: ScheduleEditTime)
        fun itemDropped()
        fun showGuide()
        val uiResolution: UiResolution
    }

    interface Controller : BaseContract.Controller<View> {
        val wasEdited: Boolean
        val scheduleDayMap: Map<Int, List<ScheduleEditTime>>
        fun onGuideCompleted()
        /**
         * A drop names its target slot by day, week and pair number together.
         */
        fun onScheduleDrop(item: ScheduleEditTimeItem, toDay: Int, toWeek: WeekNumber, toPairNumber: Int)
        fun onInfoPressed()
        fun onSavePressed()
        fun onNavigationPressed()
        fun onConfirmExitWithSave()
        fun onConfirmExitWithoutSave()
        fun onItemPressed(item: ScheduleEditTimeItem)
        fun onDeleteSchedulePressed(item: ScheduleEditTimeItem)
        fun onSaveSchedulePressed(
            item: ScheduleEditTimeItem,
            isNew: Boolean,
            subject: String,
            room: String,
            building: String,
            lecturerFirstName: String,
            lecturerMiddleName: String,
            lecturerLastName: String,
            eventType: String,
            weekNumber: WeekNumber
        )
    }
}
