/*
 * Declares the home screen contract. The controller receives menu, navigation-button and
 * drawer-open events. The view exposes its content and drawer layouts, plus loading, drawer and
 * notification operations.
 */
package ru.welvador.presentation.screen.home

import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.viewmodel.HomeMenuItemViewModel

interface HomeContract : BaseContract {

    interface Controller : BaseContract.Controller<View> {

        fun onMenuItemPressed(menuItemModel: HomeMenuItemViewModel)

        fun onNavigationPressed(isHomeAsUp: Boolean)

        fun onDrawerOpen()

    }

    interface View : BaseContract.View<Controller> {

        val contentLayout: ViewGroup

        val drawerLayout: DrawerLayout

        fun showLoading()

        fun hideLoading()

        fun setDrawerLock(lockMode: Boolean)

        fun toggleDrawer()

        fun isDrawerOpen(): Boolean

        fun showNotification(title: String, message: String, author: String)

    }

    /**
     * Has no members; ControllerDecorationChangeListener locks the drawer for any controller whose
     * view implements it.
     */
    interface WithDrawerLockedView

}
