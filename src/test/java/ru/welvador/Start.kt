/*
 * Boots the app from scratch under Robolectric and checks where it lands. After the splash clears,
 * the whole window is measured, laid out and drawn into a bitmap, which is written as a PNG before
 * topTag is asserted.
 */
package ru.welvador

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.welvador.presentation.LOGIN
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.SPLASH
import ru.welvador.presentation.topController
import ru.welvador.presentation.topTag
import ru.welvador.presentation.waitUntil
import ru.welvador.standin.StandInServer
import java.io.File

/**
 * The start (README): `mvn -B -ntp -o test -Dtest=Start` starts the stand-in server, boots the real App and
 * MainActivity under Robolectric as on a new install, waits for the first screen after splash, saves
 * target/start.png and prints the controller on top. In the suite it is J1's new-install case: login first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class Start {

    @Test
    fun start() {
        println("Stand-in: login https://login-api.example/login, mobile API ${StandInServer.startOnce()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls until a screen other than the splash is on top; a null tag means no screen is
        // there yet.
        waitUntil("first screen") { activity.topTag.let { it != null && it != SPLASH } }

        val decor = activity.window.decorView
        // 1080×1920 px is the configured 360×640 dp at the xxhdpi density of 3.
        decor.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // parentFile.mkdirs creates target when it is absent.
        val png = File("target/start.png").apply { parentFile.mkdirs() }
        // PNG ignores the quality of 100, and use closes the file afterwards.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Controller on top: ${activity.topController?.javaClass?.name} (\"${activity.topTag}\"); screenshot ${png.absolutePath}")
        // The assertion runs after the screenshot, so the PNG exists even when the assertion
        // fails.
        assertEquals(LOGIN, activity.topTag)
    }
}
