/*
 * Writes lecturers, their events and their session events through the local writers, then reads
 * them back through the local readers; all of them share one SusuOnlineSQLiteOpenHelper. The first
 * test checks that every field survives the round trip. The second checks that rewriting one
 * lecturer's events leaves another lecturer's events alone.
 */
package ru.welvador.data

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.welvador.data.lecturer.LocalLecturerReader
import ru.welvador.data.lecturer.LocalLecturerWriter
import ru.welvador.data.lecturer.cursorToLecturerListMapper
import ru.welvador.data.lecturer.cursorToLecturerMapper
import ru.welvador.data.lecturer.lecturerToContentValuesMapper
import ru.welvador.data.lecturerevent.LocalLecturerEventReader
import ru.welvador.data.lecturerevent.LocalLecturerEventWriter
import ru.welvador.data.lecturerevent.cursorToLecturerEventListMapper
import ru.welvador.data.lecturerevent.cursorToLecturerSessionEventListMapper
import ru.welvador.data.lecturerevent.lecturerEventToContentValuesMapper
import ru.welvador.data.lecturerevent.lecturerSessionEventToContentValuesMapper
import ru.welvador.device.database.SusuOnlineSQLiteOpenHelper
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber

// The store alone: the plain Application keeps the app's start-up out of it.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalLecturerStoreTest {

    // Built as di/DatabaseModule builds it.
    private val db = SusuOnlineSQLiteOpenHelper(RuntimeEnvironment.getApplication())
    /**
     * All four share one helper, so a reader sees what a writer just wrote through the same
     * database.
     */
    private val lecturerWriter = LocalLecturerWriter(db, lecturerToContentValuesMapper)
    private val lecturerReader = LocalLecturerReader(db, cursorToLecturerMapper, cursorToLecturerListMapper)
    private val eventWriter = LocalLecturerEventWriter(db, lecturerEventToContentValuesMapper, lecturerSessionEventToContentValuesMapper)
    private val eventReader = LocalLecturerEventReader(db, cursorToLecturerEventListMapper, cursorToLecturerSessionEventListMapper)

    /**
     * JUnit builds a new test instance for each test, so each test opens and closes its own
     * helper.
     */
    @After
    fun close() = db.close()

    /**
     * Only id, lecturerId, eventDate and groupNames vary; every other field is fixed, so the
     * comparisons below still cover all of them.
     */
    private fun event(id: String, lecturerId: String, eventDate: Long?, groupNames: List<String>) = LecturerEvent(
        id = id, groupId = "g1", subjectName = "Математический анализ", lecturerId = lecturerId,
        eventDate = eventDate, timeStart = 30_600_000, timeEnd = 36_000_000,
        startDate = 1_693_526_400_000, endDate = 1_703_980_800_000,
        weekNumber = WeekNumber.SECOND, weekDay = 3, termNumber = 1, termPart = TermPart.AFTER,
        room = "301", building = "3б", pairNumber = 2, subGroupNumber = 0, eventType = "Лекция",
        groupNames = groupNames
    )

    @Test
    fun lecturerAndEventsAreSavedAndReadBack() {
        // The last field is null, to check that a missing value reads back as null.
        val lecturer = Lecturer("l1", "Иван", "Петрович", "Сидоров", 1_693_526_400_000, "Кафедра ВМ", null)
        // One event has a null eventDate and two group names, the other has a date and one name,
        // so both shapes of the nullable field and of the list are covered.
        val events = listOf(event("e1", "l1", null, listOf("ЕТ-101", "ЕТ-102")), event("e2", "l1", 1_694_044_800_000, listOf("ЕТ-201")))
        val session = LecturerSessionEvent("s1", "g1", 2, "Экзамен", "Алгебра", 1_704_067_200_000,
            32_400_000, 43_200_000, "101", "1", listOf("ЕТ-101"), "l1")

        lecturerWriter.writeLecturer(lecturer)
        eventWriter.writeLecturerEventListByLecturerId("l1", events)
        eventWriter.writeLecturerSessionEventListByLecturerId("l1", listOf(session))

        // A lecturer that was never written must not be reported as present.
        assertTrue(lecturerReader.containsLecturerById("l1"))
        assertFalse(lecturerReader.containsLecturerById("l2"))
        assertEquals(lecturer, lecturerReader.readLecturerDetailsById("l1"))
        assertEquals(listOf(lecturer), lecturerReader.readLecturerList())
        // Sorting by id makes the check independent of the order in which rows come back.
        assertEquals(events, eventReader.readLecturerEventListByLecturerId("l1").sortedBy { it.id })
        // A single session event needs no sorting.
        assertEquals(listOf(session), eventReader.readLecturerSessionEventListByLecturerId("l1"))
    }

    @Test
    fun writingAgainReplacesOnlyThatLecturersEvents() {
        eventWriter.writeLecturerEventListByLecturerId("l1", listOf(event("a", "l1", null, listOf("A")), event("b", "l1", null, listOf("B"))))
        eventWriter.writeLecturerEventListByLecturerId("l2", listOf(event("c", "l2", null, listOf("C"))))

        // The second write for l1 must drop a and b, not add to them.
        eventWriter.writeLecturerEventListByLecturerId("l1", listOf(event("d", "l1", null, listOf("D"))))

        assertEquals(listOf("d"), eventReader.readLecturerEventListByLecturerId("l1").map { it.id })
        // l2's event survives, so the replacement is limited to one lecturer id.
        assertEquals(listOf("c"), eventReader.readLecturerEventListByLecturerId("l2").map { it.id })
    }
}
