/*
 * Builds local records from the signed-in user's account data fetched through userApi, so the app
 * can show that user's own schedule. Student, aspirant and instructor entries are handled in that
 * order, and each one writes to preferences; on shared keys, a later block overwrites an earlier
 * one. A group or lecturer is stored only if it is not already known, and each newly stored record
 * goes into the returned Updates with an empty event list. The first run also sets the next
 * update-check time.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.data.user.UserApi
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.Updates
import ru.welvador.domain.model.sha512
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.GroupWriter
import ru.welvador.domain.source.LecturerReader
import ru.welvador.domain.source.LecturerWriter
import ru.welvador.extensions.BooleanParcelable

class GetUserInfoUseCase(
    private val userApi: UserApi,
    private val groupWriter: GroupWriter,
    private val lecturerWriter: LecturerWriter,
    private val groupReader: GroupReader,
    private val lecturerReader: LecturerReader,
    private val preferences: Preferences
) : UseCase<Updates> {
    /**
     * Work runs in GlobalScope on Dispatchers.Default, so it is not cancelled with the caller's
     * scope, and any exception surfaces only when the caller awaits the Deferred.
     */
    override suspend fun invoke(params: Bundle?): Deferred<Updates> =
        GlobalScope.async(Dispatchers.Default) {
            // Missing params or a missing key both mean false; a stored value that is not a
            // Boolean makes the cast throw ClassCastException.
            val needToSelectSchedule: Boolean = (params?.get("need_to_select_schedule") ?: false) as Boolean
            val userInfo = userApi.getUserInfo().data
            val updates = Updates()
            if (userInfo.student != null && userInfo.id.isNotEmpty()) {
                // The entry with the greatest educationForm is chosen; an empty list makes last()
                // throw NoSuchElementException.
                val student = userInfo.student?.sortedBy { it.educationForm }?.last()!!
                if (!groupReader.containsGroupById(student.groupId)) {

                    //TODO move this code to utility or process it better
                    val groupNameSplit = student.groupName.split(*charArrayOf())[1]
                    // The second token of the group name gives both numbers, and a name with fewer
                    // tokens or a non-numeric token throws; for a token "213", number is 213 and
                    // courseNumber is 2.
                    val group = Group(
                        id = student.groupId,
                        facultyId = student.parentId ?: "",
                        name = student.groupName,
                        number = groupNameSplit.toInt(),
                        courseNumber = groupNameSplit[0].toString().toInt(),
                        studyForm = student.educationForm,
                        termDate = 0L,
                        changedDate = null,
                        termNumber = 0,
                        isModified = BooleanParcelable(false),
                        scheduleHash = ArrayList<StudentEvent>().sha512()
                    )
                    // The group is written before it is reported, so the returned updates only
                    // list groups already in storage.
                    groupWriter.writeGroup(group)
                    updates.groups.put(group, emptyList())
                }
                // Only the selection request changes the active schedule; the profile below is
                // saved either way.
                if (needToSelectSchedule) {
                    preferences.editor().use {
                        putString("schedule_type", ScheduleType.STUDENT.name)
                        putString("group_id", student.groupId)
                    }
                }
                preferences.editor().use {
                    putBoolean("is_student_key", true)
                    // The aspirant block uses the same "student" key, so for a user with both
                    // roles the aspirant entry is the one kept.
                    putObject("student", student)
                }
            }
            // Identical to the student path, and because it runs second, its group_id wins when
            // both roles exist and a schedule is requested.
            if (userInfo.aspirant != null && userInfo.id.isNotEmpty()) {
                val aspirant = userInfo.aspirant?.sortedBy { it.educationForm }?.last()!!
                if (!groupReader.containsGroupById(aspirant.groupId)) {

                    //TODO move this code to utility or process it better
                    val groupNameSplit = aspirant.groupName.split(*charArrayOf())[1]
                    val group = Group(
                        id = aspirant.groupId,
                        facultyId = aspirant.parentId ?: "",
                        name = aspirant.groupName,
                        number = groupNameSplit.toInt(),
                        courseNumber = groupNameSplit[0].toString().toInt(),
                        studyForm = aspirant.educationForm,
                        termDate = 0L,
                        changedDate = null,
                        termNumber = 0,
                        isModified = BooleanParcelable(false),
                        scheduleHash = ArrayList<StudentEvent>().sha512()
                    )
                    groupWriter.writeGroup(group)
                    updates.groups.put(group, emptyList())
                }
                if (needToSelectSchedule) {
                    preferences.editor().use {
                        putString("schedule_type", ScheduleType.STUDENT.name)
                        putString("group_id", aspirant.groupId)
                    }
                }
                preferences.editor().use {
                    putBoolean("is_student_key", true)
                    putObject("student", aspirant)
                }
            }

            if (userInfo.instructor != null && userInfo.id.isNotEmpty()) {
                // Instructors whose unit name matches one of the markers come first
                val instructor = userInfo.instructor?.sortedByDescending {
                    // Descending order on Boolean puts true first, and the sort is stable, so ties
                    // keep the API order; a null parentName throws here.
                    it.parentName!!.lowercase().contains("") ||
                        it.parentName!!.lowercase().contains("") ||
                        it.parentName!!.lowercase().contains("")
                }?.first()!!
                // The lecturer is keyed by the user id, not by anything from the chosen instructor
                // entry, which supplies only the department name.
                if (!lecturerReader.containsLecturerById(userInfo.id)) {
                    val lecturer = Lecturer(
                        id = userInfo.id,
                        firstName = userInfo.firstName,
                        middleName = userInfo.middleName,
                        lastName = userInfo.lastName,
                        termDate = 0L,
                        departmentName = instructor.unitShortName,
                        scheduleHash = ArrayList<LecturerEvent>().sha512()
                    )
                    lecturerWriter.writeLecturer(lecturer)
                    updates.lecturers.put(lecturer, emptyList())
                }
                // Running last, this overrides any student schedule chosen above, so a user with
                // both roles ends up on the lecturer schedule.
                if (needToSelectSchedule) {
                    preferences.editor().use {
                        putString("schedule_type", ScheduleType.LECTURER.name)
                        putString("lecturer_id", userInfo.id)
                    }
                }
                preferences.editor().use {
                    // This resets the flag to false, so it ends true only for users with no
                    // instructor entry.
                    putBoolean("is_student_key", false)
                    putObject("instructor", instructor)
                }
            }
            // A stored value of 0L means no check time has been set yet, so later runs keep the
            // existing time.
            if (preferences.getLong("next_check_update_date") == 0L) {
                preferences.editor().use {
                    val date = Date()
                    val calendar = Calendar.getInstance().apply { time = date }.clone() as Calendar
                    // Adding one calendar day handles month and year rollover; for example, 31
                    // January at 10:00 becomes 1 February at 10:00.
                    calendar.add(Calendar.DATE, 1)
                    putLong("next_check_update_date", calendar.timeInMillis)
                }
            }
            updates
        }
}
