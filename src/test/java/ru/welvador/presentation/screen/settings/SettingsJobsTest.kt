/*
 * Robolectric tests that log in, open SettingsController from the drawer and work its switches,
 * dialogs and fields. They then check the result in stored preferences, the app's use cases, the
 * calendar provider or the next screen. Clicks find views by their text, dialogs are reached
 * through latestDialog, and work that ends later is polled with waitUntil.
 */
package ru.welvador.presentation.screen.settings

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.MediaStore
import android.util.Base64
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.github.salomonbrys.kodein.instance
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import ru.welvador.App
import ru.welvador.R
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Pension
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.presentation.STUDENT
import ru.welvador.presentation.STUDENT_PASSWORD
import ru.welvador.presentation.all
import ru.welvador.presentation.androidView
import ru.welvador.presentation.appKodein
import ru.welvador.presentation.appPreferences
import ru.welvador.presentation.click
import ru.welvador.presentation.homeScreen
import ru.welvador.presentation.latestDialog
import ru.welvador.presentation.openFromDrawer
import ru.welvador.presentation.router
import ru.welvador.presentation.runFor
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.screen.login.LoginContract
import ru.welvador.presentation.screen.schedule.ScheduleController
import ru.welvador.presentation.startAndLogIn
import ru.welvador.presentation.topController
import ru.welvador.presentation.waitUntil
import ru.welvador.presentation.withText
import ru.welvador.standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Resolves the UseCase<T> bound under tag in the app's Kodein container, calls it with params
     * and blocks the test thread until its result arrives. Reified T picks the binding's type.
     */
    private inline fun <reified T> run(tag: String, params: Bundle = Bundle()): T =
        runBlocking { appKodein().instance<UseCase<T>>(tag)(params).await() }

    /** The stored group (the student's ИТ-201), as the local timetable use cases take it. */
    private fun storedGroup() = Bundle().apply {
        // The group is loaded by its id through a use case, so the bundle carries the stored Group
        // rather than one built by the test.
        putParcelable("group", run<Group>("get_group_details_by_id", Bundle().apply { putString("group_id", "g-it-201") }))
        putBoolean("local", true)
    }

    /** J3: sign-out from settings returns to the login screen, in place of home; J30: the push token is unregistered. */
    @Test
    fun signOutReturnsToLogin() {
        // A push token is stored before login so login has one to register. Waiting for the
        // registered flag makes the final false value show unregistering at sign-out, not a
        // registration that never ran.
        appPreferences("private").editor().putString("push_token_key", "push-token-sign-out").apply()
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        waitUntil("token registered") { appPreferences("private").getBoolean("push_token_key_is_registered") }
        val settings = activity.openFromDrawer<SettingsController>(R.id.home_drawer_settings)
        settings.androidView.withText(R.string.welvador_sign_out).click()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("login") { activity.topController is LoginContract.Controller }
        // One entry shows that the login screen replaced the back stack rather than being pushed
        // over home, which would leave two.
        assertEquals(1, activity.router.backstackSize)
        assertEquals("", appPreferences("private").getString("welvador_token_key"))
        assertFalse(appPreferences("private").getBoolean("push_token_key_is_registered"))
    }

    /** J23: the theme chosen in settings is applied, and applied again by the next start. */
    @Test
    fun themeChoiceSetsNightModeNowAndAtNextStart() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        val settings = activity.openFromDrawer<SettingsController>(R.id.home_drawer_settings)
        settings.androidView.withText(R.string.settings_theme).click()
        latestDialog()!!.window!!.decorView.withText(R.string.settings_dark_theme).click()
        // the screen's colours change in the dark theme (remaking the activity is left out: it remakes every test's)
        val night = activity.createConfigurationContext(Configuration().apply { uiMode = Configuration.UI_MODE_NIGHT_YES })
        assertNotEquals((settings.androidView.background as ColorDrawable).color, ContextCompat.getColor(night, R.color.background_dark))

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Besides being applied now, the choice is stored as an int under default_night_mode in
        // the public preferences.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, appPreferences("public").getInt("default_night_mode"))

        // The process-wide mode is reset to MODE_NIGHT_NO and App.onCreate is called in place of a
        // new start. Getting MODE_NIGHT_YES back shows that onCreate restores the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        (RuntimeEnvironment.getApplication() as App).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    /** J23: "check updates" off keeps the timetable from offering a pending update; "new schedule" on shows the day pager. */
    @Test
    fun switchesChangeWhatTheTimetableDoes() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        // the stored timetable lacks one pair, so opening the timetable has an update to offer
        val stored = storedGroup()
        // Saves the stored pairs back without the first one. Bundle(stored) copies the group
        // bundle, so the list goes into the copy and stored keeps only the group.
        val pairs = run<List<StudentEvent>>("get_student_schedule", stored)
        run<Unit>("save_student_schedule", Bundle(stored).apply { putParcelableArrayList("student_event_list", ArrayList(pairs.drop(1))) })
        var settings = activity.openFromDrawer<SettingsController>(R.id.home_drawer_settings).androidView
        // One click each turns check updates off and the new schedule on, so both start the other
        // way.
        settings.withText(R.string.settings_check_updates).click()
        settings.withText(R.string.settings_use_new_schedule).click()

        val timetable = activity.openFromDrawer<ScheduleController>(R.id.home_drawer_schedule).androidView
        waitUntil("new mode") { timetable.all<BottomNavigationView>().firstOrNull()?.isShown == true }
        // runFor(3000) gives the timetable a period in which it could offer the update, so the
        // null dialog means none was offered, not none yet.
        runFor(3000)
        assertEquals(null, latestDialog())

        settings = activity.openFromDrawer<SettingsController>(R.id.home_drawer_settings).androidView
        // A second click turns check updates back on while the new schedule stays on. Reopening
        // the timetable must then offer the update, told apart by the group's name in the dialog
        // message.
        settings.withText(R.string.settings_check_updates).click()
        activity.openFromDrawer<ScheduleController>(R.id.home_drawer_schedule)
        waitUntil("update offered") { latestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.contains("ИТ-201") == true }
    }

    /** J24: the export writes the stored timetable's pairs into the chosen calendar; deleting the export removes them. */
    @Test
    fun exportWritesTheStoredPairsAndDeleteRemovesThem() {
        // Registers CalendarStandIn under the calendar authority, so the app's calendar queries,
        // inserts and deletes reach this instance, whose events map is read below.
        val calendar = Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        val settings = activity.openFromDrawer<SettingsController>(R.id.home_drawer_settings).androidView

        settings.withText(R.string.settings_export_to_calendar).click()
        waitUntil("calendar choice") { latestDialog()?.isShowing == true && latestDialog()!!.window!!.decorView.all<RadioButton>().firstOrNull() != null }
        val choice = latestDialog() as AlertDialog
        choice.window!!.decorView.all<RadioButton>().firstOrNull()!!.performClick()
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The export counts as done once exported_calendar is no longer empty; deleting the export
        // empties it again.
        waitUntil("export") { appPreferences("public").getString("exported_calendar").isNotEmpty() }

        val stored = storedGroup()
        val pairs = run<List<StudentEvent>>("get_student_schedule", stored).map { it.subjectName } +
            run<List<StudentSessionEvent>>("get_student_session_event_list", stored).map { it.subjectName }
        // Titles are compared as sets, ignoring order and repeats, so three pairs of one subject
        // match a calendar that holds that title any number of times.
        assertEquals(pairs.toSet(), calendar.events.values.map { it.getAsString(CalendarContract.Events.TITLE) }.toSet())
        // Every event must carry calendar id 7, the _ID of the one row CalendarStandIn returns.
        assertTrue(calendar.events.values.all { it.getAsLong(CalendarContract.Events.CALENDAR_ID) == 7L })

        settings.withText(R.string.settings_delete_from_calendar).click()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("events deleted") { calendar.events.isEmpty() }
        assertEquals("", appPreferences("public").getString("exported_calendar"))
    }

    /** J25: a malformed pension number is refused; a valid one and a photo are sent to the stand-in and read back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pensionNumberAndPhotoAreSentAndReadBack() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A camera activity registered for ACTION_IMAGE_CAPTURE with the default category lets the
        // capture intent resolve and be recorded as started for a result.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        val settings = activity.openFromDrawer<SettingsController>(R.id.home_drawer_settings)

        settings.androidView.withText(R.string.settings_pension).click()
        waitUntil("documents dialog") { latestDialog()?.window?.decorView?.all<TextInputEditText>()?.firstOrNull() != null }
        val dialog = latestDialog() as AlertDialog
        val number = dialog.window!!.decorView.all<TextInputEditText>().firstOrNull()!!
        assertEquals("112-233-445 95", number.text.toString())

        number.setText("11223344500")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The refused number keeps the dialog open with the error text set on its first
        // TextInputLayout.
        assertEquals(activity.getString(R.string.settions_pension_number_error), dialog.window!!.decorView.all<TextInputLayout>().firstOrNull()!!.error)
        assertTrue(dialog.isShowing)

        // This number passes, and is read back at the end grouped as 123-456-789 64.
        number.setText("12345678964")
        dialog.window!!.decorView.withText(R.string.settings_pension_pick_image).click()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // No camera runs, so the test writes a 40×30 red JPEG where the controller expects the
        // photo. Native graphics mode lets compressing and later decoding work on real pixels.
        File(settings.currentPhotoPath).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Returns RESULT_OK with no data for the intent the controller started, so the controller
        // has to take the photo from currentPhotoPath.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The controller empties currentPhotoPath once the document is sent, which is what the
        // test waits on.
        waitUntil("sent") { settings.currentPhotoPath.isEmpty() }

        val saved = run<Pension>("get_pension")
        assertEquals("123-456-789 64", saved.pension)
        // The stored document file is Base64; decoding it to a 40-pixel-wide bitmap shows that the
        // photo written above is what was sent.
        val photo = Base64.decode(saved.document!!.file, Base64.DEFAULT)
        assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.size).width)
    }

    /** J26: an admin's temporary connection string, switched on in settings, is used by the next login (change user, J3). */
    @Test
    fun adminTemporaryConnectionStringIsUsedAtNextLogin() {
        val activity = startAndLogIn("admin", "admin-pass")
        val settings = activity.openFromDrawer<SettingsController>(R.id.home_drawer_settings).androidView
        fun edit(hint: Int) = settings.all<EditText>().first { it.hint == activity.getString(hint) }

        // startOnce's address uses the numeric loopback host. Writing localhost instead makes a
        // string unlike the one in the login reply, so the last assertion passes only if the typed
        // string was used.
        val standIn = StandInServer.startOnce().replace("127.0.0.1", "localhost")
        val host = edit(R.string.settings_host).apply { setText(standIn) }
        (host.parent as ViewGroup).all<SwitchCompat>().firstOrNull()!!.performClick()
        edit(R.string.settings_new_user).setText("lecturer")
        val token = appPreferences("private").getString("welvador_token_key")
        settings.withText(R.string.welvador_sign_in).click()

        // Waiting first for home to leave the top, then for it to return with its screen, makes
        // sure a whole sign-out and sign-in ran.
        waitUntil("login screen") { activity.topController !is HomeContract.Controller }
        waitUntil("home again") { activity.topController is HomeContract.Controller && activity.homeScreen != null }
        assertNotEquals(token, appPreferences("private").getString("welvador_token_key"))
        assertEquals("lecturer", appPreferences("private").getString("welvador_username"))
        assertEquals(standIn, appPreferences("private").getString("welvador_connection_string"))
    }
}
