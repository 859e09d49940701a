/*
 * MainActivity attaches a Conductor router to the content view and gets a controller registry and
 * a tagged UI resolver from Kodein, using its overriding module. When the router has no root yet,
 * and on each new intent whose action is not MAIN, it sets the splash controller as root. That
 * controller receives the intent's action, data and extras in a bundle. Back presses first close
 * the home drawer. When the root's first child router holds exactly one controller, a second press
 * within two seconds is needed to exit; otherwise the press goes to the router. The message
 * methods pass straight through to the resolver.
 */
package ru.welvador.presentation

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import ru.welvador.R
import ru.welvador.di.androidSupportModule
import ru.welvador.di.controllerRegistryModule
import ru.welvador.di.resolutionModule
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract

class MainActivity : KodeinAppCompatActivity() {
    private lateinit var router: Router

    private val controllerRegistry: ControllerRegistry by instance()

    /**
     * Resolved by the "snackbar" tag, so the overriding module's imports must provide a UiResolver
     * binding under that tag.
     */
    private val uiResolver: UiResolver by instance("snackbar")

    /**
     * Time in milliseconds of the last press that reached the double-press branch; starting at 0
     * makes the first such press show the message.
     */
    private var backPressed: Long = 0

    override fun provideOverridingModule() = Kodein.Module {
        import(androidSupportModule)
        import(resolutionModule)
        import(controllerRegistryModule)
    }

    private fun setRootController(intent: Intent?) {
        // Only non-null parts of the intent are added, so a null intent gives the splash
        // controller an empty bundle.
        val args = Bundle().apply {
            intent?.action?.also { putString("intent_action", it) }
            intent?.data?.also { putParcelable("intent_data", it) }
            intent?.extras?.also { putBundle("intent_extras", it) }
        }

        // setRoot replaces the whole backstack, so any screen already shown is dropped in favour
        // of the splash.
        router.setRoot(RouterTransaction.with(controllerRegistry.get(SPLASH, args)).tag(SPLASH))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        router = Conductor.attachRouter(this, findViewById(android.R.id.content), savedInstanceState)

        // A router restored from savedInstanceState already has its backstack, so the splash is
        // only set on a fresh start.
        if (!router.hasRootController()) {
            setRootController(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // MAIN intents, such as a launcher relaunch, leave the current screen in place.
        if (intent != null && intent.action != Intent.ACTION_MAIN) {
            setRootController(intent)
        }
    }

    override fun onBackPressed() {
        // The first backstack entry is the bottom, or root, controller.
        val root = router.backstack.firstOrNull()?.controller

        if (root is HomeContract.Controller && root.view.isDrawerOpen()) {
            root.view.drawerLayout.closeDrawer(Gravity.START)
        } else if (root != null
            && root.childRouters.firstOrNull()?.backstackSize == 1) {
            // Exit only on a second back press within two seconds
            if (backPressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                uiResolver.showMessage(R.string.notification_back_press)
            }

            // Set after both outcomes, so presses at 10000 and 11500 exit (12000 > 11500), while a
            // second press at 12500 shows the message again and restarts the window.
            backPressed = System.currentTimeMillis()
        } else if (!router.handleBack()) {
            // Reached when no other branch applies and the router had nothing to pop.
            super.onBackPressed()
        }
    }

    fun showMessage(message: String) {
        uiResolver.showMessage(message)
    }

    fun showMessage(messageRes: Int) {
        uiResolver.showMessage(messageRes)
    }

    fun showMessageWithAction(message: String, action: String, callback: () -> Unit) {
        uiResolver.showMessageWithAction(message, action, callback)
    }
}
