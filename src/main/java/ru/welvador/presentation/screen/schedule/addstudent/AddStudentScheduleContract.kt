package ru.welvador.presentation.screen.schedule.addstudent

import ru.welvador.domain.model.Faculty
import ru.welvador.domain.model.Group
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

/**
 * Контракт экрана добавления расписания студента.
 * Определяет методы взаимодействия между [View] и [Controller].
 */
interface AddStudentScheduleContract : BaseContract {

    /**
     * Контроллер: хранит списки факультетов, курсов и групп.
     */
    interface Controller : BaseContract.Controller<View> {
        /** Список факультетов. */
        val facultyList: List<Faculty>

        /** Список курсов. */
        val courseList: List<Int>

        /** Список групп. */
        val groupList: List<Group>

        /** Обработать выбор факультета по позиции. */
        fun onFacultySelected(index: Int)

        /** Обработать выбор курса по позиции. */
        fun onCourseSelected(index: Int)

        /** Обработать выбор группы по позиции. */
        fun onGroupSelected(index: Int)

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
         * The view exposes this so the controller side can read it. The update callbacks carry no
         * data, so the view must re-read facultyList, courseList or groupList from the controller
         * after each one. The indices it passes back are positions in those lists as last read.
         */
        val uiResolution: UiResolution

        /** Уведомить об обновлении списка факультетов. */
        fun facultyListUpdated()

        /** Уведомить об обновлении списка курсов. */
        fun courseListUpdated()

        /** Уведомить об обновлении списка групп. */
        fun groupListUpdated()

        /** Включить / отключить кнопку «Добавить». */
        fun setAddButtonEnabled(isEnabled: Boolean)

        /** Показать индикатор загрузки. */
        fun showLoading()

        /** Скрыть индикатор загрузки. */
        fun hideLoading()
    }
}
