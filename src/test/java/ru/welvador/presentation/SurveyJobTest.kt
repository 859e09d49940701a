/*
 * Runs the survey screens as the student and as the lecturer. The student opens the survey types,
 * picks the first one and finds the named survey, while the lecturer's drawer item leads straight
 * to the survey list. The last test answers a single choice, a multiple choice and a text question
 * and sends them with the Fab. It then waits for the list to mark the survey passed and reads the
 * kept answers through the get_full_survey use case to check them per question.
 */
package ru.welvador.presentation

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.instance
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.welvador.App
import ru.welvador.R
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.FullSurvey
import ru.welvador.presentation.screen.survey.SurveyContract
import ru.welvador.presentation.screen.survey.list.SurveyItemView
import ru.welvador.presentation.screen.survey.list.SurveyListContract
import ru.welvador.presentation.view.Fab
import ru.welvador.presentation.screen.survey.types.SurveyTypesContract

/** J17 survey types and lists, J18 taking a survey. */
@RunWith(RobolectricTestRunner::class)
class SurveyJobTest {

    private val surveyName = "Качество преподавания в семестре"

    /**
     * Null until the list shows a row with that name, which the waits use as the sign that the
     * list is ready.
     */
    private fun MainActivity.surveyRow(): SurveyItemView? =
        screen.androidView.all<SurveyItemView>().firstOrNull { it.surveyName.text.toString() == surveyName }

    /** As the student: the survey types, then the list of the first type. */
    private fun openGeneralSurveys(): MainActivity {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD).apply { openFromDrawer<SurveyTypesContract.Controller>(R.id.home_drawer_survey) }
        val types = activity.screen.androidView.all<ListView>().single()
        assertEquals(3, types.adapter.count)
        // Clicking the first row's view picks type 0, which matches the first entry of
        // surveys_list_titles in the title check.
        types.performItemClick(types.getChildAt(0), 0, 0)
        // Both conditions are needed: the screen type changes first, and the rows come only after
        // loading.
        waitUntil("survey list") { activity.screen is SurveyListContract.Controller && activity.surveyRow() != null }
        return activity
    }

    @Test
    fun studentChoosesATypeAndSeesItsSurveys() {
        val activity = openGeneralSurveys()
        assertEquals(activity.resources.getStringArray(R.array.surveys_list_titles)[0],
            activity.screen.androidView.all<androidx.appcompat.widget.Toolbar>().single().title)
    }

    @Test
    fun lecturerGetsTheSurveyListDirectly() {
        val activity = startAndLogIn(LECTURER, LECTURER_PASSWORD).apply { openFromDrawer<SurveyListContract.Controller>(R.id.home_drawer_survey) }
        waitUntil("survey list") { activity.surveyRow() != null }
    }

    @Test
    fun answeredSurveyIsSentKeptAndShownAsPassed() {
        val activity = openGeneralSurveys()
        activity.surveyRow()!!.performClick()
        waitUntil("survey") { activity.screen is SurveyContract.Controller && activity.screen.androidView.all<RadioButton>().isNotEmpty() }
        val survey = activity.screen.androidView

        survey.all<RadioButton>().first { it.text == "Понятно" }.performClick()
        // Waits until the second question's checkboxes are in the tree before ticking them.
        waitUntil("second question") { survey.all<CheckBox>().any { it.text == "Лекции" } }
        survey.all<CheckBox>().first { it.text == "Лекции" }.performClick()
        survey.all<CheckBox>().first { it.text == "Практика" }.performClick()
        // Scrolling to the last item makes the RecyclerView bind the text question; its EditText
        // is not in the tree until then.
        survey.all<RecyclerView>().single().let { list -> list.scrollToPosition(list.adapter!!.itemCount - 1) }
        waitUntil("text question") { survey.all<EditText>().isNotEmpty() }
        survey.all<EditText>().single().setText("Больше практики")
        survey.all<Fab>().single().performClick()

        // Sent: the survey screen closes and the list, loaded again, shows the survey as passed
        waitUntil("passed survey") { activity.screen is SurveyListContract.Controller && activity.surveyRow()?.surveyName?.compoundDrawables?.get(2) != null }
        // Reads survey sv-1 of type 0 back through the app's use case, so the check covers what
        // was kept, not what the screen shows.
        val kept = runBlocking {
            (RuntimeEnvironment.getApplication() as App).kodein.instance<UseCase<FullSurvey>>("get_full_survey")(
                Bundle().apply { putString("survey_key", "sv-1"); putInt("survey_type_key", 0) }
            ).await().answers!!
        }
        // The single-choice question keeps just the option picked with the radio button.
        assertEquals(listOf("o-1"), kept.single { it.questionId == "q-1" }.optionIds)
        // The options are compared as a set, so the order in which they were ticked does not
        // matter.
        assertEquals(setOf("o-4", "o-5"), kept.single { it.questionId == "q-2" }.optionIds!!.toSet())
        assertEquals("Больше практики", kept.single { it.questionId == "q-3" }.text)
    }
}
