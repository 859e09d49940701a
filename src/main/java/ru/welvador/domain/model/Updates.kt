/*
 * Parcelable bundle of changes: event lists keyed by group and by lecturer, both maps empty by
 * default.
 */
package ru.welvador.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Updates(
    val groups: MutableMap<Group, List<StudentEvent>> = mutableMapOf(),
    val lecturers: MutableMap<Lecturer, List<LecturerEvent>> = mutableMapOf()
) : Parcelable
