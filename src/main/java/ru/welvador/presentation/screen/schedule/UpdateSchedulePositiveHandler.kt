package ru.welvador.presentation.screen.schedule

/**
 * Обработчик подтверждения в диалоге обновления расписания.
 * Передаёт подтверждение [controller]. Вызывается из [ScheduleView].
 */
class UpdateSchedulePositiveHandler(
    private val controller: ScheduleContract.Controller,
) : () -> Unit {
    /**
     * Takes no input; what confirming the update does is decided only by the controller.
     */
    override fun invoke() = controller.onUpdateSchedulePositivePressed()
}
