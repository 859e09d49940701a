/*
 * Captures the nested ScheduleContract.View interface type as a Kodein TypeReference for runtime
 * lookups.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference

internal class ScheduleViewRef1 : TypeReference<ScheduleContract.View>()
