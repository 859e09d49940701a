/*
 * Wires the notification feature into Kodein. A notification-specific Moshi feeds NotificationApi,
 * and the cloud reader and writer wrap that API. The use cases are then built on those
 * "cloud"-tagged sources, so calls flow from use case to reader or writer, then to the API, then
 * to Moshi. Tag strings must match exactly between each bind and the instance call that consumes
 * it.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.data.notification.CloudNotificationReader
import ru.welvador.data.notification.CloudNotificationWriter
import ru.welvador.data.notification.FCMTokenJsonAdapter
import ru.welvador.data.notification.GroupNotificationRequestJsonAdapter
import ru.welvador.data.notification.NotificationApi
import ru.welvador.data.notification.NotificationJsonAdapter
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetNotificationListUseCase
import ru.welvador.domain.interactor.GetUnreadNotificationsCountUseCase
import ru.welvador.domain.interactor.MarkNotificationAsReadUseCase
import ru.welvador.domain.interactor.RegisterFCMTokenUseCase
import ru.welvador.domain.interactor.SendGroupNotificationUseCase
import ru.welvador.domain.interactor.UnregisterFCMTokenUseCase
import ru.welvador.domain.model.FCMToken
import ru.welvador.domain.model.GroupNotificationRequest
import ru.welvador.domain.model.Notification
import ru.welvador.domain.source.NotificationReader
import ru.welvador.domain.source.NotificationWriter

/**
 * With allowSilentOverride set to false, rebinding a type and tag pair that is already bound,
 * without explicitly marking it as an override, is rejected.
 */
val notificationModule = Kodein.Module(allowSilentOverride = false) {
    // The "notifications" tag keeps this Moshi apart from other Moshi bindings, so only consumers
    // that request this tag get these adapters.
    bind<Moshi>("notifications") with singleton {
        // Moshi gives precedence to adapters added first, so the three explicit adapters win for
        // their types. KotlinJsonAdapterFactory, added last, handles any remaining Kotlin classes
        // by reflection.
        instance<Moshi.Builder>()
            .add(FCMToken::class.java, FCMTokenJsonAdapter())
            .add(Notification::class.java, NotificationJsonAdapter())
            .add(GroupNotificationRequest::class.java, GroupNotificationRequestJsonAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    bind<NotificationApi>() with singleton {
        // Arguments are resolved by the constructor parameter's type plus the given tag, so
        // changing a tag changes which binding is injected.
        NotificationApi(
            instance("welvador_mobile_url"),
            instance(),
            instance("notifications"),
            instance("private")
        )
    }

    bind<NotificationReader>("cloud") with singleton {
        CloudNotificationReader(instance())
    }

    bind<NotificationWriter>("cloud") with singleton {
        CloudNotificationWriter(instance())
    }

    // A provider builds a fresh use case on each lookup, while the reader or writer it receives
    // stays a shared singleton.
    bind<UseCase<List<Notification>>>("get_notification_list") with provider {
        GetNotificationListUseCase(instance("cloud"))
    }

    bind<UseCase<Int>>("get_unread_notifications_count") with provider {
        GetUnreadNotificationsCountUseCase(instance("cloud"))
    }

    // Several use cases share the type UseCase<Boolean>, and only the tag tells them apart, so
    // callers must request the exact tag string.
    bind<UseCase<Boolean>>("mark_as_read") with provider {
        MarkNotificationAsReadUseCase(instance("cloud"))
    }

    bind<UseCase<Boolean>>("send_notification") with provider {
        SendGroupNotificationUseCase(instance("cloud"))
    }

    bind<UseCase<Boolean>>("register_fcm_token") with provider {
        // Each "cloud" lookup resolves to the reader or the writer according to that constructor
        // parameter's type.
        RegisterFCMTokenUseCase(instance(), instance("cloud"), instance(), instance("private"))
    }

    bind<UseCase<Boolean>>("unregister_fcm_token") with provider {
        UnregisterFCMTokenUseCase(instance(), instance("cloud"), instance(), instance("private"))
    }
}
