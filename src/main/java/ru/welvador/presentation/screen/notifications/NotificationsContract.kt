package ru.welvador.presentation.screen.notifications

import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Notification
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

/**
 * Контракт экрана уведомлений
 */
interface NotificationsContract : BaseContract {

    interface View : BaseContract.View<Controller> {

        val uiResolution: UiResolution

        /**
         * Оповестить об успешной загрузке [data][ru.welvador.domain.model.Notification]
         */
        fun notificationsLoaded()

        /**
         * Отобразить оповещение для загрузки
         */
        fun showLoading()

        /**
         * Показать сообщение, что данные не найдены
         */
        fun showNotFoundMessage()

        /**
         * Counterpart of showLoading.
         */
        fun hideLoading()

        /**
         * Switches the screen to the sent notifications.
         */
        fun selectOutboxNotifications()

        fun showNotification(notification: Notification)

        /**
         * Скрыть кнопку создания уведомления
         */
        fun hideCreateButton()

        /**
         * Скрыть вкладку "отправленные уведомления"
         */
        fun hideTypeTab()

    }

    /**
     * Incoming and outgoing notifications are held as separate lists, both read-only through this
     * interface.
     */
    interface Controller : BaseContract.Controller<View> {

        /**
         * Настройки приложения
         */
        val publicPreferences: Preferences

        /**
         * Входящие уведомления
         */
        val inboxNotifications: List<Notification>

        /**
         * Исходящие уведомления
         */
        val outboxNotifications: List<Notification>

        fun loadNotifications()

        /**
         * Takes the notification's string id, not its position in a list.
         */
        fun markAsRead(notificationId: String)

        fun onNavigationPressed()

        fun onCreateNotificationPressed()

    }

}
