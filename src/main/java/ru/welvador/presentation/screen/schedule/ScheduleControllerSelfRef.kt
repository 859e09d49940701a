/*
 * Kodein TypeReference naming ScheduleController, the controller type in this same package.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference

internal class ScheduleControllerSelfRef : TypeReference<ScheduleController>()
