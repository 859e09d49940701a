/*
 * Reads a lecturer's events from a remote API and merges records that differ only by group into
 * one event that lists all those groups. Regular events are grouped by a key built from their
 * descriptive fields. Session events are grouped by date and start time only. Both lists come back
 * ordered by date, then by start time, and the group list passes through unchanged.
 */
package ru.welvador.data.lecturerevent

import ru.welvador.domain.model.Group
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerEventKey
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.source.LecturerEventReader

class CloudLecturerEventReader(
  private val lecturerEventApi: LecturerEventApi
) : LecturerEventReader {

  override fun readLecturerEventListByLecturerId(lecturerId: String): List<LecturerEvent> {
    val lecturerEventList = lecturerEventApi.getLecturerEventListByLecturerId(lecturerId).data

    // у пар, в которых указана дата, сбрасываем день и номер недели
    lecturerEventList
    .filter { it.eventDate != null }
    .forEach { event ->
      event.weekDay = 0
      // This reset runs before grouping, so dated copies of one pair share a key even when their
      // day or week fields differ.
      event.weekNumber = WeekNumber.BOTH
    }

    // соединяем одинаковые пары, например: одна и та же пара у двух групп
    return lecturerEventList
    .groupBy {
      LecturerEventKey(
        subjectName = it.subjectName,
        timeStart = it.timeStart,
        weekNumber = it.weekNumber,
        weekDay = it.weekDay,
        termNumber = it.termNumber,
        termPart = it.termPart,
        room = it.room,
        pairNumber = it.pairNumber,
        eventType = it.eventType,
        eventDate = it.eventDate
      )
    }
    .map { (_, eventList) ->
      val event = eventList.first()
      // Each record gives only its first group name, and first() throws if groupNames is empty.
      val groupNameList = eventList.map { it.groupNames.first() }

      // The first record in the group supplies every field except the group names.
      event.copy(groupNames = groupNameList)
    }
    // сортируем сперва по дате, потом в рамках одной даты по времени
    .sortedWith(compareBy(LecturerEvent::eventDate, LecturerEvent::timeStart))
  }

  override fun readLecturerSessionEventListByLecturerId(lecturerId: String): List<LecturerSessionEvent> {
    val lecturerEventList = lecturerEventApi.getLecturerSessionEventListByGroupId(lecturerId).data

    return lecturerEventList
    .groupBy {
      // Two groups at the same date and 10:00 become one event with both names, even if subject or
      // room differ.
      it.eventDate to it.timeStart
    }
    .map { (_, eventList) ->
      val event = eventList.first()
      val groupNameList = eventList.map { it.groupNames.first() }

      event.copy(groupNames = groupNameList)
    }
    .sortedWith(compareBy(LecturerSessionEvent::eventDate, LecturerSessionEvent::timeStart))
  }

  override fun readLecturerGroupList(): List<Group> {
    return lecturerEventApi.getLecturerGroupList().data
  }

}
