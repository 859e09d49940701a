/*
 * Identifies a device calendar by ID, with its display name and color.
 */
package ru.welvador.presentation.screen.settings.viewmodel

data class UserCalendar(
    val id: Long,
    val displayName: String,
    val color: Int
)
