/*
 * Holds the name and type of one calendar account.
 */
package ru.welvador.presentation.screen.settings.viewmodel

data class CalendarAccount(
    val accountName: String,
    val accountType: String
)
