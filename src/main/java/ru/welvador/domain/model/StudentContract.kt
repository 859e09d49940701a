/*
 * Immutable contract record with debt, penalty and financial plans that can be passed between
 * Android components as a Parcelable.
 */
package ru.welvador.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code, so FinancialPlan must also be a type Parcel can write.
 */
@Parcelize
data class StudentContract(
    val id: String,
    val number: String,
    val date: Long?,
    val payDebt: Double,
    val penalty: Double,
    val financialPlans: List<FinancialPlan>
) : Parcelable
