package ru.welvador.presentation.screen.schedule

/**
 * Update failures are swallowed here: nothing is logged or shown to the user.
 */
private val updateScheduleErrorHandler: (Throwable) -> Unit = {
    // nothing to do
}
