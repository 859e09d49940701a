/*
 * Parcelable survey entry with its type, date window, and passed and available flags.
 */
package ru.welvador.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Survey(
    val id: String,
    val surveyType: Int,
    val name: String,
    val startDate: Long,
    val endDate: Long,
    val isPassed: Boolean,
    val isAvailable: Boolean,
): Parcelable
