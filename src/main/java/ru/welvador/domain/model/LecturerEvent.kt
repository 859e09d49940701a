/*
 * Holds one lecturer schedule entry and lets Android pass it between components as a Parcelable.
 * writeToParcel and Creator.createFromParcel handle the fields in the same fixed order, so adding,
 * removing or reordering a field means changing both. The secondary constructor turns a
 * single-date LecturerSessionEvent into this shape.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class LecturerEvent(
    val id: String,
    val groupId: String,
    val subjectName: String,
    val lecturerId: String,
    val eventDate: Long?,
    val timeStart: Long,
    val timeEnd: Long,
    val startDate: Long,
    val endDate: Long,
    var weekNumber: WeekNumber,
    var weekDay: Int,
    val termNumber: Int,
    val termPart: TermPart,
    val room: String,
    val building: String,
    val pairNumber: Int,
    val subGroupNumber: Int,
    val eventType: String,
    val groupNames: List<String>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(groupId)
        parcel.writeString(subjectName)
        parcel.writeString(lecturerId)
        // A nullable long has no direct parcel form, so an int flag goes first: 1 followed by the
        // value, or just 0. The reader checks the same flag before it reads a long.
        if (eventDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(eventDate)
        } else parcel.writeInt(0)
        parcel.writeLong(timeStart)
        parcel.writeLong(timeEnd)
        parcel.writeLong(startDate)
        parcel.writeLong(endDate)
        // Enums are stored by constant name and rebuilt with valueOf, which throws if the name is
        // unknown.
        parcel.writeString(weekNumber.name)
        parcel.writeInt(weekDay)
        parcel.writeInt(termNumber)
        parcel.writeString(termPart.name)
        parcel.writeString(room)
        parcel.writeString(building)
        parcel.writeInt(pairNumber)
        parcel.writeInt(subGroupNumber)
        parcel.writeString(eventType)
        parcel.writeStringList(groupNames)
    }

    class Creator : Parcelable.Creator<LecturerEvent> {
        /**
         * Each !! throws if a string slot reads as null. writeToParcel writes only non-null
         * strings, so the read order must match the write order exactly.
         */
        override fun createFromParcel(parcel: Parcel): LecturerEvent = LecturerEvent(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else parcel.readLong(), //eventDate
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            WeekNumber.valueOf(parcel.readString()!!),
            parcel.readInt(),
            parcel.readInt(),
            TermPart.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.createStringArrayList()!!
        )

        override fun newArray(size: Int): Array<LecturerEvent?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LecturerEvent> = Creator()
    }

    /**
     * The session's one date becomes both startDate and endDate. weekNumber BOTH gives a 7-day
     * interval, and weekDay, pairNumber and subGroupNumber are set to 0.
     */
    constructor(session: LecturerSessionEvent) : this(
        id = session.id,
        groupId = session.groupId,
        subjectName = session.subjectName,
        lecturerId = session.lecturerId,
        eventDate = session.eventDate,
        timeStart = session.timeStart,
        timeEnd = session.timeEnd,
        startDate = session.eventDate,
        endDate = session.eventDate,
        weekNumber = WeekNumber.BOTH,
        weekDay = 0,
        termNumber = session.termNumber,
        termPart = TermPart.BEFORE,
        room = session.room,
        building = session.building,
        pairNumber = 0,
        subGroupNumber = 0,
        eventType = session.eventType,
        groupNames = session.groupNames
    )
}
