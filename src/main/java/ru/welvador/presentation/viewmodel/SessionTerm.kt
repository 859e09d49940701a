/*
 * Holds one academic term of session data: day items for a student or events for a lecturer. Each
 * variant can be written to an Android Parcel and read back. Each one writes its term number, then
 * its current-term flag as a nested parcelable, then an item count, then each item in turn. Its
 * CREATOR reads these back in the same order, so the write and read sides must change together.
 * Each variant has its own CREATOR, so the caller's choice of creator decides whether a parcel is
 * read as Student or Lecturer.
 */
package ru.welvador.presentation.viewmodel

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.parcelableCreator
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.extensions.BooleanParcelable

sealed class SessionTerm : Parcelable {
    abstract val termNumber: Int
    abstract val isCurrent: BooleanParcelable

    data class Student(
        override val termNumber: Int,
        override val isCurrent: BooleanParcelable,
        val items: List<SessionStudentDayItem>
    ) : SessionTerm() {
        companion object CREATOR : Parcelable.Creator<Student> {
            override fun createFromParcel(parcel: Parcel): Student {
                // Reads the term number, then the nested isCurrent parcelable, then the item list.
                // requireNotNull throws IllegalArgumentException if isCurrent comes back null.
                return Student(
                    termNumber = parcel.readInt(),
                    isCurrent = requireNotNull(parcel.readParcelable(Student::class.java.classLoader)),
                    items = arrayListOf<SessionStudentDayItem>().apply {
                        val length = parcel.readInt()
                        for (i in 0 until length) {
                            // Uses SessionStudentDayItem's creator, which reads exactly the fields
                            // that the item's writeToParcel wrote. This leaves the parcel
                            // positioned at the next item.
                            val item = SessionStudentDayItem.CREATOR.createFromParcel(parcel)
                            add(item)
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<Student?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(termNumber)
            // writeParcelable also stores the class name of isCurrent, so the readers pass a class
            // loader.
            parcel.writeParcelable(isCurrent, flags)
            parcel.writeInt(items.size)
            items.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class Lecturer(
        override val termNumber: Int,
        override val isCurrent: BooleanParcelable,
        val items: List<LecturerSessionEvent>
    ) : SessionTerm() {
        companion object CREATOR : Parcelable.Creator<Lecturer> {
            override fun createFromParcel(parcel: Parcel): Lecturer {
                return Lecturer(
                    termNumber = parcel.readInt(),
                    isCurrent = requireNotNull(parcel.readParcelable(Lecturer::class.java.classLoader)),
                    items = arrayListOf<LecturerSessionEvent>().apply {
                        val length = parcel.readInt()
                        for (i in 0 until length) {
                            // Rebuilds each LecturerSessionEvent through the creator that
                            // parcelableCreator returns, matching the writeToParcel call for each
                            // item.
                            val item = parcelableCreator<LecturerSessionEvent>().createFromParcel(parcel) as LecturerSessionEvent
                            add(item)
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<Lecturer?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(termNumber)
            parcel.writeParcelable(isCurrent, flags)
            parcel.writeInt(items.size)
            items.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
