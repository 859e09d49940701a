/*
 * Kodein TypeReference for the Preferences type, usable wherever Kodein expects a TypeReference.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.Preferences

internal class PreferencesRef19 : TypeReference<Preferences>()
