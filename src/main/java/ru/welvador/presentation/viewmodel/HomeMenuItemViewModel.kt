/*
 * Describes one home-menu entry whose name, start controller name, visibility and enabled state
 * are functions of Preferences, evaluated only when a caller supplies one.
 */
package ru.welvador.presentation.viewmodel

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import ru.welvador.domain.common.Preferences

/**
 * As a data class, equality compares lambda references, so separately created but
 * identical-behaving providers make items unequal.
 */
data class HomeMenuItemViewModel(val name: (Preferences) -> String,
                                 val id: Int,
                                 val startControllerNameProvider: (Preferences) -> String,
                                 val visibleProvider: (Preferences) -> Boolean,
                                 val enableProvider: (Preferences) -> Boolean,
                                 val labelRes: Int,
                                 val icon: FontAwesome.Icon)
