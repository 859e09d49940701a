/*
 * Drives the about screen; its view is injected for this controller, and user actions arrive as
 * Controller callbacks. Asking a question reads the profile from preferences and opens the dialog,
 * and on confirmation it passes subject and message to a mail intent. Other actions pop the screen
 * or open external pages through the activity, and do nothing while no activity is attached.
 */
package ru.welvador.presentation.screen.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.extension.startSendToMail

class AboutController(
        bundle: Bundle
) : BaseController(bundle), AboutContract.Controller {

    /**
     * Two stores are chosen by tag: names come from the private one, and the role and group or
     * unit from the public one.
     */
    private val publicPreferences: Preferences by injector.instance("public")
    private val privatePreferences: Preferences by injector.instance("private")
    private val viewContract: AboutContract.View by with(this).instance()

    override val view get() = viewContract

    override fun createView(container: ViewGroup): View = viewContract.createView(container)

    override fun onNavigationPressed() {
        router.popCurrentController()
    }

    override fun onDestroyView(view: View) {
        // Closes the dialog before the view goes away so it does not outlive the screen.
        viewContract.hideAskQuestionDialog()
        super.onDestroyView(view)
    }

    override fun onAskQuestionPressed() {
        val name = "${privatePreferences.getString("first_name")} ${privatePreferences.getString("middle_name")}"
        // The author reads last, first, middle: with last L, first F and middle M it is "L F M".
        val author = "${privatePreferences.getString("last_name")} $name"
        // A missing role flag counts as student.
        val isStudent = publicPreferences.getBoolean("is_student_key", true)

        val discipline = if (isStudent)
            publicPreferences.getObject("student", Student::class)?.groupName ?: ""
        else
            publicPreferences.getObject("instructor", Instructor::class)?.unitName ?: ""

        viewContract.showAskQuestionDialog(isStudent, author, discipline)
    }

    override fun onAskQuestionPositivePressed(subject: String, message: String) {
        activity?.startSendToMail("feedback@mail.example", subject, message)
    }

    override fun onAskQuestionNegativePressed() {
        viewContract.hideAskQuestionDialog()
    }

    override fun openPlayStorePage() {
        activity?.let {
            val appPackageName = it.packageName
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                String.format("https://play.google.com/store/apps/details?id=%s", appPackageName)))
            intent.`package` = "com.android.vending"
            // The intent is restricted to the store app's package; without that app nothing is
            // started.
            if (intent.resolveActivity(it.packageManager) != null)
                it.startActivity(intent)
        }
    }

    override fun openWelvador() {
        activity?.let {
            it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example")))
        }
    }

    override fun openConfidencePolicy() {
        activity?.let {
            it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.university.example/sites/default/files/book/politika_pdn.pdf")))
        }
    }

}
