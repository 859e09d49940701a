/*
 * TypeReference for the nested SettingsContract.View interface, used in Kodein lookups.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference

private class SettingsViewTypeRef : TypeReference<SettingsContract.View>()
