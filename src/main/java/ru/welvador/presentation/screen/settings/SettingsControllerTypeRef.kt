/*
 * Kodein TypeReference subclass that names the concrete SettingsController type for lookup.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference

private class SettingsControllerTypeRef : TypeReference<SettingsController>()
