package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.ScheduleType

/**
 * Обработчик выбора [ScheduleType].
 * Передаёт выбор [controller]. Вызывается из [ScheduleView].
 */
class ScheduleTypeSelectionListener(
    private val controller: ScheduleContract.Controller,
) : (ScheduleType) -> Unit {
    /**
     * Expression body, so this compiles only while onScheduleTypeSelected returns Unit, as the
     * function type requires.
     */
    override fun invoke(scheduleType: ScheduleType) = controller.onScheduleTypeSelected(scheduleType)
}
