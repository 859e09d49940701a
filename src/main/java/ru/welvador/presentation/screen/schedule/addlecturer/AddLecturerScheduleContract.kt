package ru.welvador.presentation.screen.schedule.addlecturer

import ru.welvador.domain.model.Department
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.model.Lecturer
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

/**
 * Контракт экрана добавления расписания преподавателя.
 * Определяет методы взаимодействия между [View] и [Controller].
 */
interface AddLecturerScheduleContract : BaseContract {

    /**
     * Контроллер: хранит списки факультетов, кафедр и преподавателей.
     */
    interface Controller : BaseContract.Controller<View> {
        /** Список факультетов. */
        val facultyList: List<Faculty>

        /** Список кафедр. */
        val departmentList: List<Department>

        /** Список преподавателей. */
        val lecturerList: List<Lecturer>

        /** Обработать выбор факультета по позиции. */
        fun onFacultySelected(index: Int)

        /** Обработать выбор кафедры по позиции. */
        fun onDepartmentSelected(index: Int)

        /** Обработать выбор преподавателя по позиции. */
        fun onLecturerSelected(index: Int)

        /** Обработать нажатие «Добавить». */
        fun onAddPressed()

        /** Обработать нажатие навигационной кнопки. */
        fun onNavigationPressed()
    }

    /**
     * Вью: отображает списки и кнопку добавления, показывает загрузку,
     * вызывает методы контроллера.
     */
    interface View : BaseContract.View<Controller> {
        /**
         * The view exposes this so the controller side can read it. The list callbacks below carry
         * no data: after each one the view has to re-read facultyList, departmentList or
         * lecturerList from the controller. Every index the view passes back to the controller
         * must be a position in the list as last read.
         */
        val uiResolution: UiResolution

        /** Уведомить об обновлении списка факультетов. */
        fun facultyListUpdated()

        /** Уведомить об обновлении списка кафедр. */
        fun departmentListUpdated()

        /** Уведомить об обновлении списка преподавателей. */
        fun lecturerListUpdated()

        /** Включить / отключить кнопку «Добавить». */
        fun setAddButtonEnabled(isEnabled: Boolean)

        /** Показать индикатор загрузки. */
        fun showLoading()

        /** Скрыть индикатор загрузки. */
        fun hideLoading()
    }
}
