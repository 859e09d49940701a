package ru.welvador.presentation.screen.schedule

/**
 * Обработчик отказа в диалоге обновления расписания.
 * Передаёт флаг [controller]. Вызывается из [ScheduleView].
 */
class UpdateScheduleNegativeHandler(
    private val controller: ScheduleContract.Controller,
) : (Boolean) -> Unit {
    /**
     * The isExpired flag is passed through unchanged; its meaning is handled by the controller.
     */
    override fun invoke(isExpired: Boolean) = controller.onUpdateScheduleNegativePressed(isExpired)
}
