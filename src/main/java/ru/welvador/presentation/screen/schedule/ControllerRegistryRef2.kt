/*
 * Captures the ControllerRegistry type as a Kodein TypeReference, keeping it for runtime type
 * lookups.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.presentation.common.ControllerRegistry

internal class ControllerRegistryRef2 : TypeReference<ControllerRegistry>()
