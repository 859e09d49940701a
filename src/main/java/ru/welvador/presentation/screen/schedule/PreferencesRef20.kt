/*
 * Captures the Preferences type as a Kodein TypeReference for runtime type lookups.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.Preferences

internal class PreferencesRef20 : TypeReference<Preferences>()
