/*
 * Error handler object that prints a throwable's stack trace to standard error.
 */
package ru.welvador.presentation.screen.schedule

internal object PrintStackTraceRef : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
