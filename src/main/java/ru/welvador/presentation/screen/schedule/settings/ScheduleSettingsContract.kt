/*
 * Defines the two-sided contract for the schedule settings screen: the Controller exposes
 * scheduleTypeList and takes user actions, and the View renders loading, empty and list states.
 * Both sides name a single item by a (typeIndex, itemIndex) pair, so any change to how items are
 * indexed must match on both sides and in scheduleTypeList. Several calls pair up with matching
 * arguments. showConfirmDeleteDialog and showConfirmUpdateDialog pair with onConfirmScheduleDelete
 * and onConfirmScheduleUpdate. showSelectScheduleTermPartDialog pairs with onTermPartSelected.
 */
package ru.welvador.presentation.screen.schedule.settings

import ru.welvador.domain.model.Group
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.Subgroup
import ru.welvador.domain.model.TermPart
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.viewmodel.ScheduleTypeGroup

interface ScheduleSettingsContract : BaseContract {

    interface View : BaseContract.View<Controller> {
        val uiResolution: UiResolution

        fun showLoading()

        fun hideLoading()

        fun showEmptyLayout()

        fun hideEmptyLayout()

        fun showSubgroupContainer()

        fun selectSubgroup(selectedSubgroup: Subgroup)

        fun scheduleTypeListUpdated()

        fun scheduleTypeUpdated(typeIndex: Int, itemIndex: Int)

        fun scheduleTypeDeleted(typeIndex: Int, itemIndex: Int)

        fun scheduleUpdated(typeIndex: Int, itemIndex: Int, scheduleName: String)

        fun sessionUpdated(typeIndex: Int, itemIndex: Int, sessionName: String)

        fun showConfirmDeleteDialog(typeIndex: Int, itemIndex: Int)

        fun showConfirmUpdateDialog(typeIndex: Int, itemIndex: Int)

        /**
         * onTermPartSelected takes the same Group and one triple of the same type, so the
         * controller can match the choice against this list.
         */
        fun showSelectScheduleTermPartDialog(group: Group, termParts: List<Triple<Int, TermPart, Int>>)

        fun hideSelectScheduleTermPartDialog()
    }

    interface Controller : BaseContract.Controller<View> {
        /**
         * The (typeIndex, itemIndex) pairs passed through both interfaces are read as positions in
         * this list and in the groups within it.
         */
        val scheduleTypeList: List<ScheduleTypeGroup>

        fun onNavigationPressed()

        fun onSubgroupChanged(subgroup: Subgroup)

        fun onTermPartSelected(group: Group, termPart: Triple<Int, TermPart, Int>)

        fun onScheduleGroupPressed(typeIndex: Int, itemIndex: Int)

        fun onScheduleGroupEdit(typeIndex: Int, itemIndex: Int)

        fun onScheduleGroupUpdate(typeIndex: Int, itemIndex: Int)

        fun onScheduleGroupDelete(typeIndex: Int, itemIndex: Int)

        fun onConfirmScheduleUpdate(typeIndex: Int, itemIndex: Int)

        fun onConfirmScheduleDelete(typeIndex: Int, itemIndex: Int)

        fun onScheduleTypeSelected(type: ScheduleType)
    }
}
