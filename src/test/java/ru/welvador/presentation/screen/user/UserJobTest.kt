package ru.welvador.presentation.screen.user

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvador.R
import ru.welvador.presentation.screen.settings.openFromDrawer
import ru.welvador.presentation.androidView
import ru.welvador.presentation.screen.settings.startAndLogIn
import ru.welvador.presentation.screen.settings.viewsWithText
import ru.welvador.presentation.waitUntil

@RunWith(RobolectricTestRunner::class)
class UserJobTest {

    private fun View.textsContaining(part: String): List<TextView> = when {
        this is TextView && text.contains(part) -> listOf(this)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).textsContaining(part) }
        else -> emptyList()
    }

    /** J22: the profile shows the stand-in student's names and e-mail, then the contracts it loads. */
    @Test
    fun profileShowsNamesEmailAndContracts() {
        val activity = startAndLogIn("student", "student-pass")
        val profile = activity.openFromDrawer<UserController>(R.id.home_drawer_user).androidView

        assertEquals(1, profile.viewsWithText("Петрова А. А.").size)
        assertEquals(1, profile.viewsWithText("petrova.aa@student.welvador.example").size)
        waitUntil("contracts") { profile.textsContaining("Д-2023/201").any { it.isShown } }
    }
}
