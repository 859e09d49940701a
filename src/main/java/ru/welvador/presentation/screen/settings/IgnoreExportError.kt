/*
 * Error callback that accepts any Throwable and discards it without action.
 */
package ru.welvador.presentation.screen.settings

private object IgnoreExportError : Function1<Throwable, Unit> {
        override fun invoke(it: Throwable) {}
    }
