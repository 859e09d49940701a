package ru.welvador.presentation.screen.home

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers

import ru.welvador.R
import ru.welvador.data.api.ApiClient
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.simpleName
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.common.addDynamicShortcutToStack
import ru.welvador.presentation.common.setScheduleIcon
import ru.welvador.presentation.common.setScheduleIntent
import ru.welvador.presentation.viewmodel.HomeMenuItemViewModel
import ru.welvador.presentation.viewmodel.HomeMenuViewModel

class HomeController(bundle: Bundle) : BaseController(bundle), HomeContract.Controller {

    override val view: HomeContract.View by with(this).instance()
    private val controllerRegistry by injector.instance<ControllerRegistry>()
    private val getUnreadNotificationsCount by injector.instance<UseCase<Int>>(tag = "get_unread_notifications_count")
    private val getGroupList: UseCase<List<Group>> by injector.instance<UseCase<List<Group>>>(tag = "get_group_list")
    private val getLecturerList: UseCase<List<Lecturer>> by injector.instance<UseCase<List<Lecturer>>>(tag = "get_lecturer_list")
    private val registerFCMToken by injector.instance<UseCase<Boolean>>(tag = "register_fcm_token")

    private val homeMenuModel by injector.instance<HomeMenuViewModel>()
    private val publicPreferences by injector.instance<Preferences>(tag = "public")
    private val privatePreferences by injector.instance<Preferences>(tag = "private")

    private val menuRouterTransactionMap = mutableMapOf<String, Bundle>()
    private var selectedMenuItemModel: HomeMenuItemViewModel? = null
    private var controllerDecorationChangeListener: ControllerDecorationChangeListener? =
        null
    private lateinit var childRouter: Router

    private var extras: Bundle? = args.getBundle("intent_extras")

    // RouterTransaction(Bundle) is not public; used to restore a saved transaction
    private val routerTransactionConstructor = RouterTransaction::class.java.getDeclaredConstructor(
        Bundle::class.java
    ).apply { isAccessible = true }

    override fun onAttach(view: View) {
        super.onAttach(view)
        extras?.let { extras ->
            val title = extras.getString("title") ?: "Кампус-портал"
            val message = extras.getString("message")
            val author = extras.getString("author") ?: ""
            // A title or author alone shows nothing, because a non-empty message is required.
            if (!message.isNullOrEmpty()) {
                this.view.showNotification(title, message, author)
            }
            // Clearing the extras means the notification is shown once, not on every later attach.
            this.extras = null
        }
    }

    override fun createView(container: ViewGroup): View {
        val navigationContainer = view.createView(container)

        childRouter = getChildRouter(view.contentLayout)
        // createView can run more than once. The old listener is removed first so the router never
        // holds two listeners for the same controller.
        controllerDecorationChangeListener?.let(childRouter::removeChangeListener)
        controllerDecorationChangeListener =
            ControllerDecorationChangeListener(view).apply(childRouter::addChangeListener)

        // A non-empty backstack means the child router already has content, so the first menu item
        // is not forced.
        if (childRouter.backstack.isEmpty()) {
            selectController(homeMenuModel.items.first())
        }

        // Reset token
        ApiClient.setAuthToken(
            privatePreferences.getString("welvador_cookie_name"),
            privatePreferences.getString("welvador_token_key")
        )
        // The drawer shows the server's unread-notification count
        launchWithErrorHandler(Dispatchers.Main) {
            val count = getUnreadNotificationsCount().await()
            publicPreferences.editor().putInt("unread_notifications_count", count).apply()
            setMenuItemColor(R.id.home_drawer_notification, count)
        }
        // A received push token is registered once per token and sign-in
        if (privatePreferences.getString("push_token_key").isNotEmpty() &&
            !(privatePreferences.getBoolean("push_token_received") && privatePreferences.getBoolean("push_token_key_is_registered"))) {
            launchWithErrorHandler(Dispatchers.Main) {
                val isRegistered = registerFCMToken().await()
                privatePreferences.editor().putBoolean("push_token_received", isRegistered).putBoolean("push_token_key_is_registered", isRegistered).apply()
            }
        }
        // Set user id in crashlytics
        FirebaseCrashlytics.getInstance().setUserId(privatePreferences.getString("welvador_username"))
        // For admins, the first stored const connection string is kept. Otherwise it is seeded
        // from welvador_connection_string and written back.
        if (privatePreferences.getBoolean("is_admin", false)) {
            val connectionString = privatePreferences.getString(
                "const_welvador_connection_string",
                privatePreferences.getString("welvador_connection_string")
            )
            privatePreferences.editor().putString(
                "const_welvador_connection_string",
                connectionString
            )
        } else {
            privatePreferences.editor().delete("use_temp_connection_string")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Without an activity or a ShortcutManager, only the shortcut step is skipped and the
            // view is still returned.
            val activity = activity ?: return navigationContainer
            val shortcutManager: ShortcutManager =
                activity.getSystemService(ShortcutManager::class.java) ?: return navigationContainer
            // Shortcuts are built only when none exist yet, so shortcuts that already exist are
            // never replaced here.
            if (shortcutManager.dynamicShortcuts?.size == 0) {
                launchWithErrorHandler(Dispatchers.Main) {
                    val groups = getGroupList(Bundle().apply { putBoolean("local", true) }).await()
                    val lecturers = getLecturerList(Bundle().apply { putBoolean("local", true) }).await()
                    // If either list is empty, no shortcuts are added at all, even when the other
                    // list has entries.
                    if (groups.isEmpty() || lecturers.isEmpty()) return@launchWithErrorHandler
                    // Groups first, then lecturers fill the remaining slots
                    for (i in 0 until SCHEDULE_SHORTCUT_COUNT) {
                        // With 3 groups and 5 lecturers this adds groups 0–2 and then lecturer 0.
                        // With 1 group and 1 lecturer, i = 2 and 3 match no branch, so only two
                        // shortcuts are added.
                        when {
                            i < groups.size -> {
                                val group = groups[i]
                                shortcutManager.addDynamicShortcutToStack(
                                    ShortcutInfo.Builder(activity, group.id)
                                        .setShortLabel(group.name)
                                        .setLongLabel(String.format(activity.getString(R.string.shortcut_group_schedule), group.name))
                                        .setScheduleIcon(activity, group)
                                        .setScheduleIntent(activity, group)
                                )
                            }
                            i < groups.size + lecturers.size -> {
                                val lecturer = lecturers[i - groups.size]
                                shortcutManager.addDynamicShortcutToStack(
                                    ShortcutInfo.Builder(activity, lecturer.id)
                                        .setShortLabel(lecturer.simpleName)
                                        .setLongLabel(String.format(activity.getString(R.string.shortcut_lecturer_schedule), lecturer.simpleName))
                                        .setScheduleIcon(activity, lecturer)
                                        .setScheduleIntent(activity, lecturer)
                                )
                            }
                        }
                    }
                }
            }
        }

        return navigationContainer
    }

    override fun onMenuItemPressed(menuItemModel: HomeMenuItemViewModel) {
        selectController(menuItemModel)
    }

    override fun onNavigationPressed(isHomeAsUp: Boolean) {
        // In up mode, back goes to the child router instead of opening the drawer.
        if (isHomeAsUp) {
            childRouter.handleBack()
        } else {
            view.toggleDrawer()
        }
    }

    override fun onDrawerOpen() {}

    private fun selectController(homeMenuItemModel: HomeMenuItemViewModel, bundle: Bundle? = null) {
        // Re-selecting the active item is a no-op, so its state is neither saved nor reset.
        if (selectedMenuItemModel == homeMenuItemModel) {
            return
        }
        // Only the root transaction of the current tab is stored, keyed by the outgoing menu
        // item's name, so returning to that item restores its root controller rather than creating
        // a new one.
        childRouter.backstack.firstOrNull()?.let {
            selectedMenuItemModel?.let { selectedMenuItemModel ->
                val selectedMenuItemName = selectedMenuItemModel.name(publicPreferences)
                val routerTransactionBundle = it.saveInstanceState()
                menuRouterTransactionMap[selectedMenuItemName] = routerTransactionBundle
            }
        }

        val startMenuItemRouterTransaction: RouterTransaction
        // The key is name(publicPreferences), so the same preferences must be used when saving and
        // looking up.
        if (menuRouterTransactionMap.containsKey(homeMenuItemModel.name(publicPreferences))) {
            val routerTransactionBundle = menuRouterTransactionMap.getValue(homeMenuItemModel.name(publicPreferences))
            // Rebuilds the saved transaction through the non-public Bundle constructor.
            startMenuItemRouterTransaction = routerTransactionConstructor.newInstance(routerTransactionBundle)
        } else {
            val startControllerName = homeMenuItemModel.startControllerNameProvider.invoke(publicPreferences)
            val startController = controllerRegistry.get(startControllerName, bundle)
            startMenuItemRouterTransaction = RouterTransaction.with(startController).tag(startControllerName)
        }

        selectedMenuItemModel = homeMenuItemModel
        childRouter.setRoot(startMenuItemRouterTransaction)
    }

    companion object {

        /**
         * Upper limit on schedule shortcuts added in one pass.
         */
        private const val SCHEDULE_SHORTCUT_COUNT = 4
    }
}
