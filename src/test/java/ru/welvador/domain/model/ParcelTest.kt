/*
 * Writes each model into a Parcel, reads it back with its CREATOR and compares the two with
 * equals.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.welvador.extensions.BooleanParcelable

/** The timetables travel between screens in bundles: their hand-written parcels must keep every field. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ParcelTest {

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds to the start; without this the read would begin past the written data.
        parcel.setDataPosition(0)
        // recycle runs only after the read has copied everything out.
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun groupKeepsEveryField() {
        // Both a null field and a nested BooleanParcelable are covered.
        val group = Group("g1", "f1", "ИВТ 31", 31, 3, "Очная", 1_600_000_000_000, null, 5,
            BooleanParcelable(true), "hash")
        assertEquals(group, roundTrip(group, Group.CREATOR))
    }

    @Test
    fun lecturerKeepsEveryField() {
        val lecturer = Lecturer("l1", "Иван", "Петрович", "Сидоров", 1_600_000_000_000, "Кафедра", null)
        assertEquals(lecturer, roundTrip(lecturer, Lecturer.CREATOR))
    }
}
