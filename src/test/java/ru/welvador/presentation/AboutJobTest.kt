/*
 * Robolectric test that logs in as the student, opens the about screen from the drawer, fills in
 * the feedback dialog and checks the e-mail intent the app starts. Before the click, the package
 * manager is given an activity that answers mailto SENDTO intents. Afterwards the started chooser
 * is unwrapped, and the mail intent's action, data, address, text and subject are read from it.
 */
package ru.welvador.presentation

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.welvador.R
import ru.welvador.presentation.screen.about.AboutContract

/** J27 About: a question goes out as an e-mail intent with the text typed. */
@RunWith(RobolectricTestRunner::class)
class AboutJobTest {

    @Test
    fun questionIsSentAsAnEmailWithTheTextTyped() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD).apply { openFromDrawer<AboutContract.Controller>(R.id.home_drawer_about) }
        // An e-mail app on the device
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Compose")
        // The mailto handler is registered before the click because, without one, resolving the
        // SENDTO intent could find no activity, and there would be no chooser for the test to
        // read.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(mailApp)
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        }

        activity.screen.androidView.withText(activity.getString(R.string.about_feedback)).click()
        val dialog = latestDialog() as AlertDialog
        // Destructuring takes the dialog's first three EditTexts in view tree order, so these
        // names only hold while the name, group and message fields are laid out in that order.
        val (name, group, message) = dialog.window!!.decorView.all<EditText>()
        assertEquals("Петрова Анна Андреевна", name.text.toString())
        message.setText("Когда появится расписание экзаменов?")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The intent is started asynchronously, so the wait peeks without consuming it until it
        // appears, and the next line then takes it.
        waitUntil("e-mail") { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Когда появится расписание экзаменов?"))
        // The subject must contain whatever group text the dialog prefilled, not a fixed value.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains(group.text.toString()))
    }
}
