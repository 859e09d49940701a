/*
 * Kodein TypeReference that names the Preferences type for dependency lookup.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.Preferences

private class PreferencesTypeRef : TypeReference<Preferences>()
