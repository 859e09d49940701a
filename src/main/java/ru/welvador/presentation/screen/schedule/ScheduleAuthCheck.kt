package ru.welvador.presentation.screen.schedule

/**
 * Suspends until welvadorAuth completes; its result is discarded.
 */
internal suspend fun ScheduleController.awaitWelvadorAuth() {
    welvadorAuth().await()
}
