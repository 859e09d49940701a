/*
 * StudentEvent holds one scheduled class: its group, subject, lecturer, times, week parity, week
 * day, term part, room and pair number. It can also be built from a StudentSessionEvent, which has
 * only a single date. It is passed between Android components as a Parcelable. writeToParcel and
 * createFromParcel must handle the same fields in the same order, so any added field needs a
 * matching write and read at the same position.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class StudentEvent(
    val id: String,

    val groupId: String,
    val subjectName: String,

    val lecturerId: String = "",

    val eventDate: Long?,

    val timeStart: Long,
    val timeEnd: Long,

    val startDate: Long,
    val endDate: Long,

    var weekNumber: WeekNumber,
    var weekDay: Int,
    val termNumber: Int = 0,
    val termPart: TermPart,
    val room: String,
    val building: String,
    val pairNumber: Int,
    val subGroupNumber: Int = 0,

    val eventType: String,

    val lecturerFirstName: String,
    val lecturerMiddleName: String,
    val lecturerLastName: String
) : Parcelable {

    /**
     * The session date fills eventDate, startDate and endDate, so the span is a single day.
     * Because a session has no weekly slot, the slot fields get fixed values: weekNumber BOTH,
     * weekDay 0, termPart BEFORE, pairNumber 0 and subGroupNumber 0.
     */
    constructor(session: StudentSessionEvent) :
            this(session.id,
                session.groupId,
                session.subjectName,
                session.lecturerId,
                session.eventDate,
                session.timeStart,
                session.timeEnd,
                session.eventDate,
                session.eventDate,
                WeekNumber.BOTH,
                0,
                session.termNumber,
                TermPart.BEFORE,
                session.room,
                session.building,
                0,
                0,
                session.eventType,
                session.lecturerFirstName,
                session.lecturerMiddleName,
                session.lecturerLastName)

    /**
     * The order of writes here sets the layout that createFromParcel reads back field by field, so
     * reordering either side breaks the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(groupId)
        parcel.writeString(subjectName)
        parcel.writeString(lecturerId)
        // 0 marks a missing eventDate, 1 precedes a written one
        if(eventDate == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(eventDate)
        }
        parcel.writeLong(timeStart)
        parcel.writeLong(timeEnd)
        parcel.writeLong(startDate)
        parcel.writeLong(endDate)
        // Enums are written by constant name, so renaming a constant makes valueOf fail for any
        // parcel written with the old name.
        parcel.writeString(weekNumber.name)
        parcel.writeInt(weekDay)
        parcel.writeInt(termNumber)
        parcel.writeString(termPart.name)
        parcel.writeString(room)
        parcel.writeString(building)
        parcel.writeInt(pairNumber)
        parcel.writeInt(subGroupNumber)
        parcel.writeString(eventType)
        parcel.writeString(lecturerFirstName)
        parcel.writeString(lecturerMiddleName)
        parcel.writeString(lecturerLastName)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StudentEvent> {
        override fun createFromParcel(parcel: Parcel): StudentEvent {
            // readString returns a nullable String, and the cast throws if null comes back. Every
            // string property is non-null, so writeToParcel never writes null.
            val id                  = parcel.readString() as String
            val groupId             = parcel.readString() as String
            val subjectName         = parcel.readString() as String
            val lecturerId          = parcel.readString() as String
            // The int flag comes first. Any nonzero value means a long follows, and 0 means
            // eventDate is null and no long is read.
            val eventDate           = if(parcel.readInt() != 0) parcel.readLong() else null
            val timeStart           = parcel.readLong()
            val timeEnd             = parcel.readLong()
            val startDate           = parcel.readLong()
            val endDate             = parcel.readLong()
            // valueOf throws IllegalArgumentException if the stored name matches no WeekNumber
            // constant.
            val weekNumber          = WeekNumber.valueOf(parcel.readString() as String)
            val weekDay             = parcel.readInt()
            val termNumber          = parcel.readInt()
            val termPart            = TermPart.valueOf(parcel.readString() as String)
            val room                = parcel.readString() as String
            val building            = parcel.readString() as String
            val pairNumber          = parcel.readInt()
            val subGroupNumber      = parcel.readInt()
            val eventType           = parcel.readString() as String
            val lecturerFirstName   = parcel.readString() as String
            val lecturerMiddleName  = parcel.readString() as String
            val lecturerLastName    = parcel.readString() as String

            return StudentEvent(
                id,
                groupId,
                subjectName,
                lecturerId,
                eventDate,
                timeStart,
                timeEnd,
                startDate,
                endDate,
                weekNumber,
                weekDay,
                termNumber,
                termPart,
                room,
                building,
                pairNumber,
                subGroupNumber,
                eventType,
                lecturerFirstName,
                lecturerMiddleName,
                lecturerLastName
            )
        }

        /**
         * Parcelable.Creator requires this for building arrays of the type; every slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<StudentEvent?> {
            return arrayOfNulls(size)
        }
    }
}
