/*
 * Holds one academic term's dates, week numbers, term and course numbers, and lets Android pass it
 * between components through a Parcel. A Parcel carries no field names, so writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order with the same types. Any
 * property that is added, removed or reordered needs both sides changed together.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class CurrentTerm(
    val beginDate: Long,
    val changedDate: Long?,
    val endDate: Long,
    val theoreticalBeginDate: Long?,
    val theoreticalEndDate: Long?,
    val beginWeek: Int,
    val changedWeek: Int?,
    val endWeek: Int,
    val theoreticalWeeks: Int?,
    val termNumber: Int,
    val termPart: TermPart,
    val courseNumber: Int,
    val courseYear: Int
) : Parcelable {

    /**
     * Writes every property in constructor order. Each nullable property goes as an int flag,
     * followed by its value only when the flag is 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(beginDate)
        // For a null changedDate only the int 0 is written. The reader sees 0 and skips the
        // readLong that would otherwise follow, so the next read lands on endDate.
        if (changedDate != null){
            parcel.writeInt(1)
            parcel.writeLong(changedDate)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(endDate)
        if (theoreticalBeginDate != null){
            parcel.writeInt(1)
            parcel.writeLong(theoreticalBeginDate)
        } else {
            parcel.writeInt(0)
        }
        if (theoreticalEndDate != null){
            parcel.writeInt(1)
            parcel.writeLong(theoreticalEndDate)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(beginWeek)
        if (changedWeek != null){
            parcel.writeInt(1)
            parcel.writeInt(changedWeek)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(endWeek)
        if (theoreticalWeeks != null){
            parcel.writeInt(1)
            parcel.writeInt(theoreticalWeeks)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(termNumber)
        // The enum constant travels as its name and is rebuilt with TermPart.valueOf, so the
        // stored string must match a constant name exactly.
        parcel.writeString(termPart.name)
        parcel.writeInt(courseNumber)
        parcel.writeInt(courseYear)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrentTerm> {
        override fun createFromParcel(parcel: Parcel): CurrentTerm {
            // Nullable values are preceded by a presence flag (1 = present, 0 = null)
            return CurrentTerm(
                parcel.readLong(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readLong(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt(),
                TermPart.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CurrentTerm?> {
            return arrayOfNulls(size)
        }
    }

}
