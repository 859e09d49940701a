/*
 * On attach, the splash controller starts a coroutine on the main dispatcher. For an open-schedule
 * intent with extras, it looks up the saved group or lecturer by id through a tagged use case,
 * then rewrites or clears the public preference keys and refreshes schedule widgets. It then picks
 * "home" if the private token preference is non-empty, otherwise "login". That controller replaces
 * the router root, receiving the original intent action, data and extras in a new bundle.
 * Dependencies come from Kodein by tag, and the view is bound with this controller as its context.
 */
package ru.welvador.presentation.screen.splash

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.Dispatchers
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.widget.updateScheduleWidgets

class SplashController(bundle: Bundle) : BaseController(bundle), SplashContract.Controller {

    /**
     * Each intent field is read once from the constructor arguments and may be null; null fields
     * are not forwarded.
     */
    private val action = args.getString("intent_action")
    private val data = args.getParcelable<Uri>("intent_data")
    private val extras = args.getBundle("intent_extras")

    override fun createView(container: ViewGroup): View = view.createView(container)

    override fun onAttach(view: View) {
        super.onAttach(view)
        launchWithErrorHandler(Dispatchers.Main) {
            // An open-schedule intent carries a saved schedule; keep it only if it still resolves
            if (action == "ru.sususuonlinesu.OPEN_SCHEDULE" && extras != null) {
                // A schedule type that is neither the STUDENT nor the LECTURER name, including
                // null, skips both branches but still refreshes widgets.
                val scheduleType = extras.getString("schedule_type")
                if (scheduleType == ScheduleType.STUDENT.name) {
                    val groupId = extras.getString("group_id")
                    // A lookup that throws is treated like one that yields null, so a stale id
                    // clears the saved selection instead of stopping navigation.
                    val group = try {
                        getGroupDetailsById(
                            Bundle().apply { putString("group_id", groupId) }
                        ).await()
                    } catch (e: Exception) {
                        null
                    }
                    if (group == null) {
                        // The type and id keys are removed in the same edit, so preferences are
                        // not left with a type that has no id.
                        publicPreferences.editor().use {
                            delete("schedule_type")
                            delete("group_id")
                        }
                    } else {
                        // Saves the id of the returned group rather than the raw id from the
                        // intent.
                        publicPreferences.editor().use { putString("schedule_type", ScheduleType.STUDENT.name); putString("group_id", group.id) }
                    }
                } else if (scheduleType == ScheduleType.LECTURER.name) {
                    val lecturerId = extras.getString("lecturer_id")
                    // Same fallback as the group lookup: any exception counts as a missing
                    // lecturer.
                    val lecturer = try {
                        getLecturerDetailsById(
                            Bundle().apply { putString("lecturer_id", lecturerId) }
                        ).await()
                    } catch (e: Exception) {
                        null
                    }
                    if (lecturer == null) {
                        publicPreferences.editor().use {
                            delete("schedule_type")
                            delete("lecturer_id")
                        }
                    } else {
                        publicPreferences.editor().use { putString("schedule_type", ScheduleType.LECTURER.name); putString("lecturer_id", lecturer.id) }
                    }
                }
                // Runs after the preference edits, so widgets read the updated selection; it is
                // skipped if the controller has no activity.
                activity?.updateScheduleWidgets()
            }
            // Example: a stored token "abc" gives "home", and an empty token gives "login".
            val tag = if (privatePreferences.getString("welvador_token_key").isNotEmpty()) "home" else "login"
            router.setRoot(
                RouterTransaction.with(controllerRegistry.get(tag, Bundle().apply {
                    action?.let { putString("intent_action", it) }
                    data?.let { putParcelable("intent_data", it) }
                    extras?.let { putBundle("intent_extras", it) }
                })).tag(tag).pushChangeHandler(FadeChangeHandler())
            )
        }
    }

    /**
     * These delegates resolve from Kodein on first access, which first happens inside the onAttach
     * coroutine.
     */
    private val controllerRegistry: ControllerRegistry by instance()
    private val getGroupDetailsById: UseCase<Group> by instance(tag = "get_group_details_by_id")
    private val getLecturerDetailsById: UseCase<Lecturer> by instance(tag =
        "get_lecturer_details_by_id")
    private val publicPreferences: Preferences by instance(tag = "public")
    private val privatePreferences: Preferences by instance(tag = "private")

    override val view: SplashContract.View by with(this).instance()
}
