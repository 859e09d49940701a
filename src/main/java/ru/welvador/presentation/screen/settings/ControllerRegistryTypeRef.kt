/*
 * Kodein TypeReference subclass that names the ControllerRegistry type for dependency lookup.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.presentation.common.ControllerRegistry

private class ControllerRegistryTypeRef : TypeReference<ControllerRegistry>()
