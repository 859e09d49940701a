/*
 * Drives the notifications screens as the lecturer and checks the results through the app's own
 * use case. The first test reads the inbox and outbox lists, opens an unread notification,
 * confirms the dialog and expects it to be read both on screen and on the server. The second
 * writes a notification, ticks both offered groups, sends it, then signs in as the student to find
 * it. notificationsOf signs in again with the login it is given, which replaces the app's stored
 * session with that user's.
 */
package ru.welvador.presentation

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.instance
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.welvador.App
import ru.welvador.R
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Notification
import ru.welvador.presentation.screen.notifications.NotificationsContract
import ru.welvador.presentation.screen.notifications.addnotification.AddNotificationContract
import ru.welvador.presentation.view.Fab

/** J19 notifications in and out, J20 a lecturer's notification to groups. */
@RunWith(RobolectricTestRunner::class)
class NotificationJobTest {

    /**
     * This is the same graph the app uses, so the use cases called here share its stored session.
     */
    private val kodein get() = (RuntimeEnvironment.getApplication() as App).kodein

    /** The notifications of [login], read from the stand-in through the app's use cases. */
    private fun notificationsOf(login: String, password: String): List<Notification> = runBlocking {
        // Signing in first means the list belongs to login, whoever was signed in before.
        signIn(login, password)
        kodein.instance<UseCase<List<Notification>>>("get_notification_list")().await()
    }

    @Test
    fun lecturerSeesBothTabsAndOpeningAnUnreadOneMarksItRead() {
        val activity = startAndLogIn(LECTURER, LECTURER_PASSWORD).apply { openFromDrawer<NotificationsContract.Controller>(R.id.home_drawer_notification) }
        // J2: his own timetable was found at login, and with it his exam session
        assertTrue(activity.findViewById<NavigationView>(R.id.home_navigation).menu.findItem(R.id.home_drawer_session).isEnabled)
        val controller = activity.screen as NotificationsContract.Controller
        // The lists fill asynchronously; once the controller's inbox has data, the lists are read.
        waitUntil("notifications") { controller.inboxNotifications.isNotEmpty() }
        // Destructuring relies on the inbox RecyclerView coming before the outbox in view tree
        // order.
        val (inbox, outbox) = activity.screen.androidView.all<RecyclerView>()
        assertTrue("Обновление расписания" in inbox.texts)
        assertTrue("Перенос лабораторной работы" in outbox.texts)

        inbox.withText("Обновление расписания").click()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // single fails if the inbox has no notification with id n-2 or more than one.
        waitUntil("marked read") { controller.inboxNotifications.single { it.id == "n-2" }.isRead }
        // A second read from the server confirms that the change was sent, not only applied on the
        // screen.
        assertTrue(notificationsOf(LECTURER, LECTURER_PASSWORD).single { it.id == "n-2" }.isRead)
    }

    @Test
    fun lecturerSendsToTwoGroupsAndAStudentOfOneFindsIt() {
        val activity = startAndLogIn(LECTURER, LECTURER_PASSWORD).apply { openFromDrawer<NotificationsContract.Controller>(R.id.home_drawer_notification) }
        activity.screen.androidView.all<FloatingActionButton>().single().performClick()
        // Waits for the form with exactly two group checkboxes, since its groups arrive after the
        // screen opens.
        waitUntil("groups") { activity.screen is AddNotificationContract.Controller && activity.screen.androidView.all<CheckBox>().size == 2 }
        val form = activity.screen.androidView
        // The title field comes first and the message field second, in view tree order.
        val (title, message) = form.all<EditText>()
        title.setText("Консультация перед экзаменом")
        message.setText("Консультация пройдёт в среду в 301 аудитории.")
        // Clicking every checkbox selects both groups, and the receiver check below expects
        // exactly two.
        form.all<CheckBox>().forEach { it.performClick() }
        form.all<Fab>().single().performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("sent") { activity.screen is NotificationsContract.Controller }

        // This signs in again as the student, so afterwards the app's session is the student's.
        val found = notificationsOf(STUDENT, STUDENT_PASSWORD).single { it.title == "Консультация перед экзаменом" }
        assertTrue(found.isIncoming)
        // The receiver lists both chosen groups, joined by a comma and a space.
        assertEquals("ИТ-201, ИТ-202", found.receiver)
    }
}
