/*
 * TypeReference subclass that describes Preferences for type-based retrieval from Kodein.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.Preferences

private class PreferencesTypeRef2 : TypeReference<Preferences>()
