/*
 * Loads the session events for the group or lecturer saved in preferences, sorts them into terms
 * and hands them to the view. createView builds the view first and then starts loadSchedule.
 * loadSchedule runs one coroutine on the main dispatcher, with the view's uiResolution as its
 * error handler. The saved "schedule_type" picks the student or lecturer branch. Each branch
 * refills sessionTerms before it calls view.sessionLoaded and selectCurrentTerm, so the view can
 * read the finished list when it is told. If the saved group or lecturer cannot be found, its id
 * and the schedule type are removed from preferences.
 */
package ru.welvador.presentation.screen.session

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import java.io.IOException
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.simpleName
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.extensions.getCurrentTerm
import ru.welvador.extensions.toParcelable
import ru.welvador.extensions.toRightTimeString
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.viewmodel.SessionStudentDayItem
import ru.welvador.presentation.viewmodel.SessionTerm

class SessionController(bundle: Bundle) : BaseController(bundle), SessionContract.Controller {

    override val view: SessionContract.View by with(this).instance()

    /**
     * Shared with the view through the contract. Only loadSchedule writes it, and the view should
     * read it after sessionLoaded.
     */
    override val sessionTerms: MutableList<SessionTerm> = mutableListOf()

    private val getStudentSessionEventList: UseCase<List<StudentSessionEvent>>
            by injector.instance("get_student_session_event_list")

    private val getLecturerSessionEventList: UseCase<List<LecturerSessionEvent>>
            by injector.instance("get_lecturer_session_event_list")

    private val getGroupDetailsById: UseCase<Group> by injector.instance("get_group_details_by_id")
    private val getLecturerDetailsById: UseCase<Lecturer> by injector.instance("get_lecturer_details_by_id")

    private val preferences: Preferences by injector.instance("public")

    override fun createView(container: ViewGroup): View {
        val view = view.createView(container)
        // Must come after view.createView, because the coroutine reports to the view and uses
        // view.uiResolution to handle errors.
        loadSchedule()
        return view
    }

    /**
     * Does nothing unless the parent controller is a HomeContract.Controller.
     */
    override fun onNavigationPressed() {
        (parentController as? HomeContract.Controller)?.onNavigationPressed(false)
    }

    private fun loadSchedule() {
        launchWithErrorHandler(Dispatchers.Main, view.uiResolution) {

            // Cleared first so that a second load does not append terms on top of the old ones.
            sessionTerms.clear()
            // A missing or unrecognised stored value gives null from valueOfOrNull and falls
            // through to the else branch.
            when (val scheduleType = ScheduleType.valueOfOrNull(preferences.getString("schedule_type"))) {

                ScheduleType.STUDENT -> {
                    val groupId = preferences.getString("group_id")
                    // Apart from cancellation and I/O errors, an exception while fetching the group
                    // counts the same as a missing group.
                    val group = try {
                        getGroupDetailsById.invoke(Bundle().apply { putString("group_id", groupId) }).await()
                    } catch (e: CancellationException) {
                        // Without this rethrow, the generic Exception catch below would swallow
                        // coroutine cancellation.
                        throw e
                    } catch (e: IOException) {
                        throw e
                    } catch (e: Exception) {
                        null
                    }

                    if (group == null) {
                        // Both keys are removed, so the next load takes the else branch instead of
                        // failing on the same id again.
                        preferences.editor().use {
                            delete("group_id")
                            delete("schedule_type")
                        }
                        view.sessionLoaded("")
                        // The boolean is false on the student paths and true on the lecturer and
                        // unknown-type paths.
                        view.showNotFoundMessage(false)
                    } else {
                        val result = getStudentSessionEventList.invoke(Bundle().apply {
                            putParcelable("group", group)
                            putBoolean("local", true)
                        }).await()

                        if (result.isEmpty()) {
                            view.sessionLoaded(group.name)
                            view.showNotFoundMessage(false)
                        } else {

                            // Nested map: term number, then the key (formatted start time, event
                            // date, subject name), then the events. For example, two events in
                            // term 3 with the same subject, date and start time share one key, and
                            // so become one day item.
                            val map = mutableMapOf<Int, MutableMap<Triple<String, Long, String>, MutableList<StudentSessionEvent>>>()

                            result.forEach {
                                map.getOrPut(it.termNumber) { mutableMapOf() }
                                    .getOrPut(Triple(it.timeStart.toRightTimeString(), it.eventDate, it.subjectName)) { mutableListOf() }
                                    .add(it)
                            }

                            map.forEach { (termNumber, days) ->
                                val current = (termNumber == group.termNumber).toParcelable()

                                val data = days.map {
                                    // Each inner list holds at least one event, because getOrPut
                                    // creates it just before add. The first event supplies the
                                    // fields that all events in the group share.
                                    val first = it.value.first()
                                    SessionStudentDayItem(
                                            first.subjectName,
                                            first.eventDate,
                                            first.timeStart.toRightTimeString(),
                                            first.timeEnd.toRightTimeString(),
                                            first.eventType,
                                            it.value.toCollection(ArrayList())
                                    )
                                }.sortedWith(compareBy(SessionStudentDayItem::eventDate, SessionStudentDayItem::timeStart))

                                // mutableMapOf keeps insertion order, so terms are added in the
                                // order their first event appeared in the result.
                                sessionTerms.add(SessionTerm.Student(termNumber, current, data))
                            }
                            view.sessionLoaded(group.name)
                            // Selects by the group's termNumber, the same value used to set the
                            // current flag above.
                            view.selectCurrentTerm(group.termNumber)
                        }
                    }
                }

                ScheduleType.LECTURER -> {
                    val lecturerId = preferences.getString("lecturer_id")
                    val lecturer = try {
                        getLecturerDetailsById.invoke(Bundle().apply { putString("lecturer_id", lecturerId) }).await()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: IOException) {
                        throw e
                    } catch (e: Exception) {
                        null
                    }

                    if (lecturer == null) {
                        preferences.editor().use {
                            delete("lecturer_id")
                            delete("schedule_type")
                        }
                        view.sessionLoaded("")
                        view.showNotFoundMessage(true)
                    } else {
                        val result = getLecturerSessionEventList.invoke(Bundle().apply {
                            putParcelable("lecturer", lecturer)
                            putBoolean("local", true)
                        }).await()

                        if (result.isEmpty()) {
                            view.sessionLoaded(lecturer.simpleName)
                            view.showNotFoundMessage(true)
                        } else {
                            // The current term comes from today's date through getCurrentTerm.
                            // Below it is compared with the folded term value 1 or 2.
                            val current = Calendar.getInstance().getCurrentTerm()

                            val map = mutableMapOf<Int, MutableList<LecturerSessionEvent>>()

                            result.forEach {
                                // Odd term numbers go to term 1, even ones to term 2
                                val term = if (it.termNumber % 2 == 1) 1 else 2
                                // Term numbers 3 and 5 both land under 1, and 4 lands under 2. So
                                // the map has at most two entries, whatever the range of term
                                // numbers.
                                map.getOrPut(term) { mutableListOf() }.add(it)
                            }

                            // Each folded term becomes one Lecturer term, with its events ordered
                            // by date and then by start time.
                            map.forEach { (term, data) ->
                                sessionTerms.add(SessionTerm.Lecturer(
                                        term,
                                        (current == term).toParcelable(),
                                        data.sortedWith(compareBy(LecturerSessionEvent::eventDate, LecturerSessionEvent::timeStart))
                                ))
                            }

                            view.sessionLoaded(lecturer.simpleName)
                            // Selects the term computed from the calendar, not one taken from the
                            // events.
                            view.selectCurrentTerm(current)
                        }
                    }
                }

                else -> {
                    // No usable schedule type is saved, so no name is shown and the not-found
                    // message appears with the flag set to true.
                    view.sessionLoaded("")
                    view.showNotFoundMessage(true)
                }
            }
        }
    }
}
