/*
 * Edits one group's weekly student schedule for a single term, term part and subgroup, arranged as
 * a grid of time cells. createView starts loadSchedule, which reads the locally stored events,
 * keeps those of this term and part, and fills scheduleDayMap: one list per day with one
 * ScheduleEditTime per study time, each cell holding a first-week slot and a second-week slot.
 * View callbacks for pressing, saving, deleting and dropping a pair change these cells in place,
 * set wasEdited and ask the view to redraw the touched cells. onSavePressed flattens every slot's
 * events into one list for the save use case, and wasEdited decides whether leaving the screen
 * needs a confirmation dialog.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Dispatchers

import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.extensions.BadParamsException
import ru.welvador.extensions.studyTimeList
import ru.welvador.extensions.toRightTime
import ru.welvador.extensions.weekDayRange
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTime
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem
import ru.welvador.presentation.viewmodel.EventType
import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem
import ru.welvador.presentation.widget.updateScheduleWidgets

/**
 * Контроллер экрана редактора расписания.
 *
 * @property bundle данные.
 * @property dateFormat форматтер дат.
 * @property group информация о группе.
 * @property termNumber номер семестра.
 * @property termPart часть семестра.
 * @property subGroup подгруппа.
 * @property scheduleDayMap расписание на неделе.
 */
class ScheduleEditorController(
	val bundle: Bundle
) : BaseController(bundle), ScheduleEditorContract.Controller {

	/**
	 * The view is looked up by Kodein with this controller as context, so this is handed out while
	 * the object is still being built.
	 */
	@Suppress("LeakingThis")
	override val view: ScheduleEditorContract.View by with(this).instance()

	/**
	 * Returns the student events asked for in a Bundle; loadSchedule filters them to this term and
	 * part.
	 */
	private val getStudentEventList: UseCase<List<StudentEvent>> by instance("get_student_schedule")
	/**
	 * Takes the full flattened event list built in onSavePressed, along with the group, term,
	 * subgroup and is_modified flag.
	 */
	private val saveStudentEventList: UseCase<Unit> by instance("save_student_schedule")
	/**
	 * Holds the flag that records whether the editor guide was finished; onGuideCompleted writes
	 * it and loadSchedule reads it.
	 */
	private val preferences: Preferences by instance("public")

	/**
	 * Uses the device's default locale, so month names in the info dialog follow the system
	 * language.
	 */
	private val dateFormat = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())

	/**
	 * Every required argument is read eagerly at construction, and a missing or null key throws
	 * BadParamsException before the screen is built.
	 */
	private val group: Group = (bundle["group"] ?: throw BadParamsException("group is missing or null!")) as Group
	/**
	 * The value is cast to Number and not Int, so an argument stored as any numeric type works; a
	 * Long 2, for example, becomes 2.
	 */
	private val termNumber: Int = ((bundle["term_number"] ?: throw BadParamsException("term_number is missing or null!")) as Number).toInt()
	private val termPart: Int = ((bundle["term_part"] ?: throw BadParamsException("term_part is missing or null!")) as Number).toInt()
	/**
	 * A value of 0 is treated by onInfoPressed as having no subgroup, and it is copied into
	 * subGroupNumber of each new event.
	 */
	private val subGroup: Int = ((bundle["subgroup"] ?: throw BadParamsException("subgroup is missing or null!")) as Number).toInt()

	/**
	 * Stays 0 until loadSchedule completes. It then takes the first matching event's value and is
	 * copied into every event made by processCreate.
	 */
	private var startDate: Long = 0L
	private var endDate: Long = 0L

	/**
	 * Set by every change to the grid and never reset here. It drives the exit confirmation and is
	 * sent to the save use case as is_modified.
	 */
	override var wasEdited: Boolean = false

	/**
	 * Each day in weekDayRange gets its own mutable list, and the map keys never change
	 * afterwards. loadSchedule clears and refills the lists, so other holders of the map see the
	 * new cells.
	 */
	override val scheduleDayMap = weekDayRange.associateWith { mutableListOf<ScheduleEditTime>() }

	override fun createView(container: ViewGroup): View {
		// Loading starts only after the view exists, because loadSchedule reports to the view when
		// it finishes.
		return view.createView(container).also {
			loadSchedule()
		}
	}

	override fun onDestroyView(view: View) {
		// Closes any open edit dialog before the base controller tears the view down.
		this.view.hideEditStudentScheduleDialog()
		super.onDestroyView(view)
	}

	/**
	 * Does nothing when the controller is not attached to an activity, since string resources are
	 * read from it.
	 */
	override fun onInfoPressed() {
		activity?.also {
			val startText = dateFormat.format(Date(startDate))

			val endText = dateFormat.format(Date(endDate))

			val termText = String.format(
				it.getString(R.string.schedule_settings_editor_dialog_term_number),
				termNumber,
				termPart
			)

			// With subgroup 0 the text is empty, so the message keeps only a trailing space after
			// the term text.
			val subgroupText = if (subGroup != 0) {
				String.format(
					it.getString(R.string.schedule_settings_editor_dialog_subgroup),
					subGroup
				)
			} else ""

			view.showScheduleInfo(
				"$termText $subgroupText\n\n$startText - $endText"
			)
		}
	}

	override fun onNavigationPressed() {
		// Unsaved changes go through the confirmation dialog; otherwise the screen is closed at
		// once.
		if (wasEdited) view.showConfirmExitDialog()
		else router.popCurrentController()
	}

	/**
	 * Returning true consumes the back press and shows the confirmation instead; false leaves back
	 * handling to the caller.
	 */
	override fun handleBack(): Boolean {
		return if (wasEdited) {
			view.showConfirmExitDialog()
			true
		} else false
	}

	/**
	 * The item names which slot of the cell was pressed. A filled slot opens the edit dialog with
	 * its data, and an empty slot opens the add dialog for that week. A BOTH item press is
	 * ignored.
	 */
	override fun onItemPressed(item: ScheduleEditTimeItem) {
		when (item.weekNumber) {
			WeekNumber.FIRST -> {
				item.scheduleEditTime.firstWeekItem?.also {
					showEditStudentScheduleDialog(item, it, false)
				} ?: onAddStudentSchedulePressed(item, WeekNumber.FIRST)
			}

			WeekNumber.SECOND -> {
				item.scheduleEditTime.secondWeekItem?.also {
					showEditStudentScheduleDialog(item, it, false)
				} ?: onAddStudentSchedulePressed(item, WeekNumber.SECOND)
			}

			else -> {
			}
		}
	}

	/**
	 * isNew comes from the dialog opened in onItemPressed. It is true only when the add path built
	 * an empty pair, so the pressed slot was empty.
	 */
	override fun onSaveSchedulePressed(
		item: ScheduleEditTimeItem,
		isNew: Boolean,
		subject: String,
		room: String,
		building: String,
		lecturerFirstName: String,
		lecturerMiddleName: String,
		lecturerLastName: String,
		eventType: String,
		weekNumber: WeekNumber
	) {
		// Creation ignores item.weekNumber and places the pair by the weekNumber chosen in the
		// dialog.
		if (isNew) {
			wasEdited = true
			processCreate(
				timeItem = item,
				subject = subject,
				room = room,
				building = building,
				lecturerFirstName = lecturerFirstName,
				lecturerMiddleName = lecturerMiddleName,
				lecturerLastName = lecturerLastName,
				eventType = eventType,
				weekNumber = weekNumber
			)
			view.updateItem(item.scheduleEditTime)
			return
		}

		// Existing pairs are edited through the slot that was pressed, and the opposite slot is
		// passed so processSave can keep a shared BOTH event in step. If the pressed slot became
		// empty meanwhile, nothing is changed and wasEdited is left as is.
		when (item.weekNumber) {
			WeekNumber.FIRST -> {
				item.scheduleEditTime.firstWeekItem?.also {
					wasEdited = true
					processSave(
						timeItem = item,
						currentWeekItem = it,
						otherWeekItem = item.scheduleEditTime.secondWeekItem,
						subject = subject,
						room = room,
						building = building,
						lecturerFirstName = lecturerFirstName,
						lecturerMiddleName = lecturerMiddleName,
						lecturerLastName = lecturerLastName,
						eventType = eventType,
						weekNumber = weekNumber
					)
					view.updateItem(item.scheduleEditTime)
				}
			}

			WeekNumber.SECOND -> {
				item.scheduleEditTime.secondWeekItem?.also {
					wasEdited = true
					processSave(
						timeItem = item,
						currentWeekItem = it,
						otherWeekItem = item.scheduleEditTime.firstWeekItem,
						subject = subject,
						room = room,
						building = building,
						lecturerFirstName = lecturerFirstName,
						lecturerMiddleName = lecturerMiddleName,
						lecturerLastName = lecturerLastName,
						eventType = eventType,
						weekNumber = weekNumber
					)
					view.updateItem(item.scheduleEditTime)
				}
			}

			else -> {
			}
		}
	}

	/**
	 * Clears the pressed slot. If that slot held a BOTH pair, the copy in the other slot is first
	 * narrowed to that slot's week, so the pair stays in the other week only.
	 */
	override fun onDeleteSchedulePressed(item: ScheduleEditTimeItem) {
		wasEdited = true

		when (item.weekNumber) {
			WeekNumber.FIRST -> {
				if (item.scheduleEditTime.firstWeekItem?.weekNumber == WeekNumber.BOTH) {
					// Each remaining event gets a fresh id, so it is saved as a new second-week
					// event instead of under the id of the deleted BOTH event.
					item.scheduleEditTime.secondWeekItem = item.scheduleEditTime.secondWeekItem?.run {
						copy(
							weekNumber = WeekNumber.SECOND,
							schedule = ArrayList(schedule.map {
								it.copy(
									id = UUID.randomUUID().toString(),
									weekNumber = WeekNumber.SECOND
								)
							})
						)
					}
				}
				// Cleared after the second slot is rewritten, because the BOTH check above reads
				// this slot.
				item.scheduleEditTime.firstWeekItem = null
			}

			WeekNumber.SECOND -> {
				if (item.scheduleEditTime.secondWeekItem?.weekNumber == WeekNumber.BOTH) {
					item.scheduleEditTime.firstWeekItem = item.scheduleEditTime.firstWeekItem?.run {
						copy(
							weekNumber = WeekNumber.FIRST,
							schedule = ArrayList(schedule.map {
								it.copy(
									id = UUID.randomUUID().toString(),
									weekNumber = WeekNumber.FIRST
								)
							})
						)
					}
				}
				item.scheduleEditTime.secondWeekItem = null
			}

			else -> {
			}
		}

		// The cell is redrawn even when the pressed slot was already empty, and wasEdited is set
		// in that case too.
		view.updateItem(item.scheduleEditTime)
	}

	/**
	 * toDay must be a key of scheduleDayMap, or getValue throws. The target cell is the one on
	 * that day with the given pair number; if none matches, the drop does nothing.
	 */
	override fun onScheduleDrop(
		item: ScheduleEditTimeItem,
		toDay: Int,
		toWeek: WeekNumber,
		toPairNumber: Int
	) {
		val timeItem = scheduleDayMap.getValue(toDay).find {
			it.pairNumber == toPairNumber
		}

		// The returns below leave onScheduleDrop itself, because also is inline. A drop into an
		// occupied place is therefore ignored, with no view call. BOTH needs both slots free, so a
		// cell holding only a second-week pair refuses a BOTH drop.
		timeItem?.also { tItem ->
			if (toWeek == WeekNumber.FIRST && tItem.firstWeekItem != null) return
			if (toWeek == WeekNumber.SECOND && tItem.secondWeekItem != null) return
			if (toWeek == WeekNumber.BOTH && (tItem.firstWeekItem != null || tItem.secondWeekItem != null)) return
			wasEdited = true
			processMove(item, tItem, toWeek)
			// Both the source and the target cell are redrawn, since a move can change either or
			// both of them.
			view.updateItem(item.scheduleEditTime)
			view.updateItem(tItem)
			view.itemDropped()
		}
	}

	override fun onSavePressed() {
		// The save runs on the main dispatcher, and errors go to the view's uiResolution.
		launchWithErrorHandler(Dispatchers.Main, view.uiResolution) {
			saveStudentEventList(
				Bundle().apply {
					putParcelable("group", group)
					putInt("term_number", termNumber)
					putInt("term_part", termPart)
					putInt("subgroup", subGroup)
					putBoolean("is_modified", wasEdited)
					// Walks every day, then every cell, and takes the first-week slot's events
					// before the second-week slot's. A cell with both slots empty adds nothing.
					putParcelableArrayList("student_event_list", ArrayList(scheduleDayMap.values.flatMap {
						it.flatMap { s ->
							mutableListOf<StudentEvent>().apply {
								s.firstWeekItem?.let { w ->
									addAll(w.schedule)
								}
								s.secondWeekItem?.let { w ->
									addAll(w.schedule)
								}
							}
						}
					}))
				}
			).await()

			// Reached only if the save returns without throwing. Home screen schedule widgets are
			// then refreshed and the editor closes.
			activity?.also { it.updateScheduleWidgets() }
			router.popCurrentController()
		}
	}

	/**
	 * Saving also closes the screen, so this needs no separate pop.
	 */
	override fun onConfirmExitWithSave() {
		onSavePressed()
	}

	override fun onConfirmExitWithoutSave() {
		router.popCurrentController()
	}

	/**
	 * Once stored, loadSchedule no longer shows the guide on later openings.
	 */
	override fun onGuideCompleted() {
		preferences
			.editor()
			.putBoolean("is_guide_in_editor_completed", true)
			.apply()
	}

	/**
	 * Asks for locally stored events only, then keeps those whose term number and term part value
	 * equal this controller's arguments.
	 */
	private fun loadSchedule() {
		launchWithErrorHandler(Dispatchers.Main, view.uiResolution) {
			val events = getStudentEventList(
				Bundle().apply {
					putParcelable("group", group)
					putBoolean("local", true)
					putInt("subgroup", subGroup)
				}
			).await().filter {
				it.termNumber == termNumber && it.termPart.value == termPart
			}
			// first() throws NoSuchElementException when no event matches the term and part, so
			// the grid is not built and the guide is not shown in that case.
			startDate = events.first().startDate
			endDate = events.first().endDate

			// Both maps are keyed by week day and then by pair number, and each key holds every
			// event for that place.
			val firstWeekEvents = mutableMapOf<Int, MutableMap<Int, MutableList<StudentEvent>>>()
			val secondWeekEvents = mutableMapOf<Int, MutableMap<Int, MutableList<StudentEvent>>>()

			events.forEach {
				when (it.weekNumber) {
					WeekNumber.FIRST -> firstWeekEvents
						.getOrPut(it.weekDay) { mutableMapOf() }
						.getOrPut(it.pairNumber) { mutableListOf() }
						.add(it)

					WeekNumber.SECOND -> secondWeekEvents
						.getOrPut(it.weekDay) { mutableMapOf() }
						.getOrPut(it.pairNumber) { mutableListOf() }
						.add(it)

					// A BOTH event is put in both maps, so it appears in the first-week and the
					// second-week slot of its cell.
					WeekNumber.BOTH -> {
						firstWeekEvents
							.getOrPut(it.weekDay) { mutableMapOf() }
							.getOrPut(it.pairNumber) { mutableListOf() }
							.add(it)
						secondWeekEvents
							.getOrPut(it.weekDay) { mutableMapOf() }
							.getOrPut(it.pairNumber) { mutableListOf() }
							.add(it)
					}

					else -> {
					}
				}
			}

			// Every day gets one cell per entry of studyTimeList, in the same order, even when it
			// has no events. The pair number is the index plus one, so the third time range
			// becomes pair 3.
			weekDayRange.forEach { day ->
				scheduleDayMap.getValue(day).apply {
					clear()
					addAll(
						studyTimeList.mapIndexed { i, (start, end) ->
							val number = 1 + i
							// Subject name, week number and event type come from the first event
							// in the list, but schedule keeps all events of that place.
							// toCollection gives each slot its own ArrayList, so editing one
							// slot's list never changes the other's.
							val firstWeekItem =
								firstWeekEvents[day]?.get(number)?.toCollection(ArrayList())?.let { s ->
									s.firstOrNull()?.let { w ->
										ScheduleStudentDayItem(
											w.subjectName,
											null,
											start,
											end,
											w.weekNumber,
											day,
											w.pairNumber,
											w.eventType,
											s
										)
									}
								}
							val secondWeekItem =
								secondWeekEvents[day]?.get(number)?.toCollection(ArrayList())?.let { s ->
									s.firstOrNull()?.let { w ->
										ScheduleStudentDayItem(
											w.subjectName,
											null,
											start,
											end,
											w.weekNumber,
											day,
											w.pairNumber,
											w.eventType,
											s
										)
									}
								}
							ScheduleEditTime(
								day = day,
								timeStart = start,
								timeEnd = end,
								pairNumber = 1 + i,
								firstWeekItem = firstWeekItem,
								secondWeekItem = secondWeekItem
							)
						}
					)
				}
			}

			// The view is told only after every day has been rebuilt, so it reads complete lists.
			view.scheduleLoaded(group.name)

			// The guide is shown until onGuideCompleted stores the flag; a missing flag counts as
			// false.
			if (!preferences.getBoolean("is_guide_in_editor_completed", false)) {
				view.showGuide()
			}
		}
	}

	/**
	 * Вызывается при желании добавить пару в расписании.
	 *
	 * @param item элемент ячейки расписания.
	 * @param weekNumber номер недели.
	 */
	private fun onAddStudentSchedulePressed(item: ScheduleEditTimeItem, weekNumber: WeekNumber) {
		// Builds a blank pair with an empty subject, the practice type and an empty event list.
		// Only the subject, type and week are passed on, so the empty list is never read by
		// showEditStudentScheduleDialog.
		showAddStudentScheduleDialog(
			item = item,
			weekItem = ScheduleStudentDayItem(
				"",
				null,
				item.scheduleEditTime.timeStart,
				item.scheduleEditTime.timeEnd,
				weekNumber,
				item.scheduleEditTime.day,
				item.scheduleEditTime.pairNumber,
				EventType.PRACTICE.typeName,
				ArrayList()
			),
			isNew = true
		)
	}

	/**
	 * Начать добавление пары в расписанию.
	 *
	 * @param item элемент ячейки расписания.
	 * @param weekItem неделя из пары.
	 * @param isNew новая ли.
	 */
	private fun showAddStudentScheduleDialog(
		item: ScheduleEditTimeItem,
		weekItem: ScheduleStudentDayItem,
		isNew: Boolean
	) {
		// Room, building and lecturer names are not passed, so the add dialog starts with those
		// fields at their defaults.
		view.showEditStudentScheduleDialog(
			item = item,
			isNew = isNew,
			subject = weekItem.subjectName,
			eventType = weekItem.eventType,
			weekNumber = weekItem.weekNumber
		)
	}


	/**
	 * Отобразить диалог редактирования пары в расписанию.
	 *
	 * @param item элемент ячейки расписания.
	 * @param weekItem неделя из пары.
	 * @param isNew новая ли.
	 */
	private fun showEditStudentScheduleDialog(
		item: ScheduleEditTimeItem,
		weekItem: ScheduleStudentDayItem,
		isNew: Boolean
	) {
		// Room, building and lecturer are taken from the first event only. Each filled slot built
		// in this controller holds at least one event, so first() finds one there.
		val schedule = weekItem.schedule.first()
		view.showEditStudentScheduleDialog(
			item = item,
			isNew = isNew,
			subject = weekItem.subjectName,
			room = schedule.room,
			building = schedule.building,
			lecturerFirstName = schedule.lecturerFirstName,
			lecturerMiddleName = schedule.lecturerMiddleName,
			lecturerLastName = schedule.lecturerLastName,
			eventType = weekItem.eventType,
			weekNumber = weekItem.weekNumber
		)
	}

	/**
	 * Обработка сохранения пары.
	 *
	 * @param timeItem время пары.
	 * @param currentWeekItem текущая выбранная неделя.
	 * @param otherWeekItem другая неделя.
	 * @param subject новое название предмета.
	 * @param room новый номер аудитории.
	 * @param building новый номер здания.
	 * @param lecturerFirstName новое имя преподавателя.
	 * @param lecturerMiddleName новое отчество преподавателя.
	 * @param lecturerLastName новое фамилия преподавателя.
	 * @param eventType новый тип пары.
	 * @param weekNumber новая неделя.
	 */
	private fun processSave(
		timeItem: ScheduleEditTimeItem,
		currentWeekItem: ScheduleStudentDayItem,
		otherWeekItem: ScheduleStudentDayItem?,
		subject: String,
		room: String,
		building: String,
		lecturerFirstName: String,
		lecturerMiddleName: String,
		lecturerLastName: String,
		eventType: String,
		weekNumber: WeekNumber
	) {
		// The first event serves as the template, and its id and dates are kept in the copy. After
		// this call the slot holds only the edited copy, so any further events in the list are
		// dropped.
		val oldSchedule = currentWeekItem.schedule.first()
		val newSchedule = oldSchedule.copy(
			subjectName = subject,
			weekNumber = weekNumber,
			room = room,
			building = building,
			eventType = eventType,
			lecturerFirstName = lecturerFirstName,
			lecturerMiddleName = lecturerMiddleName,
			lecturerLastName = lecturerLastName
		)

		// When the week changes, the cell is rebuilt around currentWeekItem alone. Whatever was in
		// the other slot is replaced, or cleared in the FIRST and SECOND cases. For BOTH, both
		// slots point to the same item object, so later changes to it show in both.
		if (oldSchedule.weekNumber != weekNumber) {
			when (weekNumber) {
				WeekNumber.FIRST -> {
					timeItem.scheduleEditTime.firstWeekItem = currentWeekItem
					timeItem.scheduleEditTime.secondWeekItem = null
				}
				WeekNumber.SECOND -> {
					timeItem.scheduleEditTime.firstWeekItem = null
					timeItem.scheduleEditTime.secondWeekItem = currentWeekItem
				}
				WeekNumber.BOTH -> {
					timeItem.scheduleEditTime.firstWeekItem = currentWeekItem
					timeItem.scheduleEditTime.secondWeekItem = currentWeekItem
				}
			}
		} else {
			// With the week unchanged, the old events are removed from the other slot by equality.
			// The edited copy is added back only for a BOTH pair, which keeps the two slots
			// holding equal events.
			otherWeekItem?.also {
				it.schedule.removeAll(currentWeekItem.schedule)
				if (newSchedule.weekNumber == WeekNumber.BOTH) {
					it.schedule.add(newSchedule)
				}
			}
		}

		// The slot item is changed in place, and the changes take effect for every slot that
		// refers to this same object.
		currentWeekItem.subjectName = subject
		currentWeekItem.eventType = eventType
		currentWeekItem.weekNumber = weekNumber
		currentWeekItem.schedule = arrayListOf(newSchedule)
	}

	/**
	 * Обработка добавление пары в расписание.
	 *
	 * @param timeItem время пары.
	 * @param subject название предмета.
	 * @param room номер аудитории.
	 * @param building номер здания.
	 * @param lecturerFirstName имя преподавателя.
	 * @param lecturerMiddleName отчество преподавателя.
	 * @param lecturerLastName фамилия преподавателя.
	 * @param eventType тип пары.
	 * @param weekNumber неделя пары.
	 */
	private fun processCreate(
		timeItem: ScheduleEditTimeItem,
		subject: String,
		room: String,
		building: String,
		lecturerFirstName: String,
		lecturerMiddleName: String,
		lecturerLastName: String,
		eventType: String,
		weekNumber: WeekNumber
	) {
		// Time, day and pair number come from the cell itself, so a new pair always matches its
		// grid position.
		val startTime = timeItem.scheduleEditTime.timeStart
		val endTime = timeItem.scheduleEditTime.timeEnd
		val weekDay = timeItem.scheduleEditTime.day
		val pairNumber = timeItem.scheduleEditTime.pairNumber

		// The id is a fresh UUID and the dates come from the loaded term. Empty subject, room and
		// building become "-", while lecturer names are stored as given.
		val newEvent = StudentEvent(
			id = UUID.randomUUID().toString(),
			groupId = group.id,
			subjectName = subject.ifEmpty { "-" },
			eventDate = null,
			timeStart = startTime.toRightTime(),
			timeEnd = endTime.toRightTime(),
			startDate = startDate,
			endDate = endDate,
			weekNumber = weekNumber,
			weekDay = weekDay,
			termNumber = termNumber,
			termPart = TermPart.valueOfFromValue(termPart),
			room = room.ifEmpty { "-" },
			building = building.ifEmpty { "-" },
			pairNumber = pairNumber,
			subGroupNumber = subGroup,
			eventType = eventType,
			lecturerFirstName = lecturerFirstName,
			lecturerMiddleName = lecturerMiddleName,
			lecturerLastName = lecturerLastName
		)

		when (weekNumber) {
			WeekNumber.FIRST -> {
				timeItem.scheduleEditTime.firstWeekItem = ScheduleStudentDayItem(
					newEvent.subjectName,
					null,
					startTime,
					endTime,
					newEvent.weekNumber,
					newEvent.weekDay,
					newEvent.pairNumber,
					newEvent.eventType,
					arrayListOf(newEvent)
				)
			}
			WeekNumber.SECOND -> {
				timeItem.scheduleEditTime.secondWeekItem = ScheduleStudentDayItem(
					newEvent.subjectName,
					null,
					startTime,
					endTime,
					newEvent.weekNumber,
					newEvent.weekDay,
					newEvent.pairNumber,
					newEvent.eventType,
					arrayListOf(newEvent)
				)
			}
			// Each slot gets its own item and its own list, but both lists hold the same event
			// object.
			WeekNumber.BOTH -> {
				timeItem.scheduleEditTime.firstWeekItem = ScheduleStudentDayItem(
					newEvent.subjectName,
					null,
					startTime,
					endTime,
					newEvent.weekNumber,
					newEvent.weekDay,
					newEvent.pairNumber,
					newEvent.eventType,
					arrayListOf(newEvent)
				)
				timeItem.scheduleEditTime.secondWeekItem = ScheduleStudentDayItem(
					newEvent.subjectName,
					null,
					startTime,
					endTime,
					newEvent.weekNumber,
					newEvent.weekDay,
					newEvent.pairNumber,
					newEvent.eventType,
					arrayListOf(newEvent)
				)
			}
		}
	}

	/**
	 * Переместить пару на временную шкалу расписания.
	 *
	 * @param timeItem текущее местоположение пары на временной шкале.
	 * @param targetItem новое местоположение пары на временной шкале.
	 * @param toWeek неделя.
	 */
	private fun processMove(
		timeItem: ScheduleEditTimeItem,
		targetItem: ScheduleEditTime,
		toWeek: WeekNumber
	) {
		// The source slot is chosen by which slot was dragged, and the target by toWeek. Moved
		// events take the target's times (via toRightTime), day, pair number and week, and keep
		// their ids. onScheduleDrop has already checked that the target slots are free.
		when (timeItem.weekNumber) {
			WeekNumber.FIRST -> {
				timeItem.scheduleEditTime.firstWeekItem?.also { weekItem ->
					when (toWeek) {
						WeekNumber.FIRST -> {
							targetItem.firstWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(weekItem.schedule.map {
									it.copy(
										timeStart = targetItem.timeStart.toRightTime(),
										timeEnd = targetItem.timeEnd.toRightTime(),
										weekNumber = toWeek,
										weekDay = targetItem.day,
										pairNumber = targetItem.pairNumber
									)
								})
							)
							// The source slot is cleared after the copy is made, because the copy
							// reads weekItem. A move within the same cell still works, since the
							// target slot is a different slot or a different cell.
							timeItem.scheduleEditTime.firstWeekItem = null

							// A BOTH pair moved into a single week leaves its other-week copy
							// behind as a second-week-only pair with fresh ids, the same as in
							// onDeleteSchedulePressed.
							if (weekItem.weekNumber == WeekNumber.BOTH) {
								timeItem.scheduleEditTime.secondWeekItem = timeItem.scheduleEditTime.secondWeekItem?.run {
									copy(
										weekNumber = WeekNumber.SECOND,
										schedule = ArrayList(schedule.map {
											it.copy(
												id = UUID.randomUUID().toString(),
												weekNumber = WeekNumber.SECOND
											)
										})
									)
								}
							}
						}

						WeekNumber.SECOND -> {
							targetItem.secondWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(weekItem.schedule.map {
									it.copy(
										timeStart = targetItem.timeStart.toRightTime(),
										timeEnd = targetItem.timeEnd.toRightTime(),
										weekNumber = toWeek,
										weekDay = targetItem.day,
										pairNumber = targetItem.pairNumber
									)
								})
							)
							// A first-week pair dropped into a second-week slot clears the
							// first-week source. The copy's week number is set to SECOND, so it is
							// saved as a second-week event.
							timeItem.scheduleEditTime.firstWeekItem = null

							if (weekItem.weekNumber == WeekNumber.BOTH) {
								timeItem.scheduleEditTime.secondWeekItem = timeItem.scheduleEditTime.secondWeekItem?.run {
									copy(
										weekNumber = WeekNumber.SECOND,
										schedule = ArrayList(schedule.map {
											it.copy(
												id = UUID.randomUUID().toString(),
												weekNumber = WeekNumber.SECOND
											)
										})
									)
								}
							}
						}

						WeekNumber.BOTH -> {
							targetItem.firstWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(weekItem.schedule.map {
									it.copy(
										timeStart = targetItem.timeStart.toRightTime(),
										timeEnd = targetItem.timeEnd.toRightTime(),
										weekNumber = toWeek,
										weekDay = targetItem.day,
										pairNumber = targetItem.pairNumber
									)
								})
							)
							// The second slot reuses the events just copied into the first slot,
							// so both slots hold the same BOTH events with the same ids. The !!
							// holds because firstWeekItem was assigned on the line above.
							targetItem.secondWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(targetItem.firstWeekItem!!.schedule)
							)
							timeItem.scheduleEditTime.firstWeekItem = null

							// A BOTH source occupied both slots of its old cell, and the whole
							// pair now lives in the target, so both source slots are emptied.
							if (weekItem.weekNumber == WeekNumber.BOTH) {
								timeItem.scheduleEditTime.secondWeekItem = null
							}
						}
					}
				}
			}

			// This mirrors the first-week branch with the slots swapped. The source is the
			// second-week slot, and a BOTH source leaves a first-week-only copy behind.
			WeekNumber.SECOND -> {
				timeItem.scheduleEditTime.secondWeekItem?.also { weekItem ->
					when (toWeek) {
						WeekNumber.FIRST -> {
							targetItem.firstWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(weekItem.schedule.map {
									it.copy(
										timeStart = targetItem.timeStart.toRightTime(),
										timeEnd = targetItem.timeEnd.toRightTime(),
										weekNumber = toWeek,
										weekDay = targetItem.day,
										pairNumber = targetItem.pairNumber
									)
								})
							)
							timeItem.scheduleEditTime.secondWeekItem = null

							if (weekItem.weekNumber == WeekNumber.BOTH) {
								timeItem.scheduleEditTime.firstWeekItem = timeItem.scheduleEditTime.firstWeekItem?.run {
									copy(
										weekNumber = WeekNumber.FIRST,
										schedule = ArrayList(schedule.map {
											it.copy(
												id = UUID.randomUUID().toString(),
												weekNumber = WeekNumber.FIRST
											)
										})
									)
								}
							}
						}

						WeekNumber.SECOND -> {
							targetItem.secondWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(weekItem.schedule.map {
									it.copy(
										timeStart = targetItem.timeStart.toRightTime(),
										timeEnd = targetItem.timeEnd.toRightTime(),
										weekNumber = toWeek,
										weekDay = targetItem.day,
										pairNumber = targetItem.pairNumber
									)
								})
							)
							timeItem.scheduleEditTime.secondWeekItem = null

							if (weekItem.weekNumber == WeekNumber.BOTH) {
								timeItem.scheduleEditTime.firstWeekItem = timeItem.scheduleEditTime.firstWeekItem?.run {
									copy(
										weekNumber = WeekNumber.FIRST,
										schedule = ArrayList(schedule.map {
											it.copy(
												id = UUID.randomUUID().toString(),
												weekNumber = WeekNumber.FIRST
											)
										})
									)
								}
							}
						}

						WeekNumber.BOTH -> {
							targetItem.firstWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(weekItem.schedule.map {
									it.copy(
										timeStart = targetItem.timeStart.toRightTime(),
										timeEnd = targetItem.timeEnd.toRightTime(),
										weekNumber = toWeek,
										weekDay = targetItem.day,
										pairNumber = targetItem.pairNumber
									)
								})
							)
							// As in the first-week branch, both target slots share the events of
							// the first-week copy assigned just above.
							targetItem.secondWeekItem = weekItem.copy(
								timeStart = targetItem.timeStart,
								timeEnd = targetItem.timeEnd,
								weekNumber = toWeek,
								weekDay = targetItem.day,
								pairNumber = targetItem.pairNumber,
								schedule = ArrayList(targetItem.firstWeekItem!!.schedule)
							)
							// The dragged second-week slot is always cleared, and the first-week
							// slot is cleared too only for a BOTH pair, whose whole pair moved to
							// the target.
							timeItem.scheduleEditTime.secondWeekItem = null

							if (weekItem.weekNumber == WeekNumber.BOTH) {
								timeItem.scheduleEditTime.firstWeekItem = null
							}
						}
					}
				}
			}
			else -> {
			}
		}
	}
}
