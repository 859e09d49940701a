/*
 * Builds the dependency-injection module that supplies the app's screen registry. It binds one
 * ControllerRegistry whose map links each screen key to a function that turns an optional Bundle
 * into a Conductor Controller. Each function is looked up in the Kodein container by a tag equal
 * to its key. The imported per-screen modules are expected to provide those tagged factory
 * bindings, so a key only works if some imported module binds a factory under the same tag.
 */
package ru.welvador.di

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.singleton
import ru.welvador.di.controller.aboutControllerModule
import ru.welvador.di.controller.addLecturerScheduleControllerModule
import ru.welvador.di.controller.addNotificationControllerModule
import ru.welvador.di.controller.addStudentScheduleControllerModule
import ru.welvador.di.controller.articleControllerModule
import ru.welvador.di.controller.feedControllerModule
import ru.welvador.di.controller.homeControllerModule
import ru.welvador.di.controller.loginControllerModule
import ru.welvador.di.controller.mapControllerModule
import ru.welvador.di.controller.notificationListControllerModule
import ru.welvador.di.controller.scheduleControllerModule
import ru.welvador.di.controller.scheduleEditorControllerModule
import ru.welvador.di.controller.scheduleSettingsControllerModule
import ru.welvador.di.controller.sessionControllerModule
import ru.welvador.di.controller.settingsControllerModule
import ru.welvador.di.controller.splashControllerModule
import ru.welvador.di.controller.surveyControllerModule
import ru.welvador.di.controller.surveyListControllerModule
import ru.welvador.di.controller.surveyTypesControllerModule
import ru.welvador.di.controller.userControllerModule
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.common.ControllerRegistryImpl

/**
 * With allowSilentOverride set to false, Kodein rejects a second binding of the same type and tag
 * unless it is explicitly marked as an override. If two imported screen modules bound a factory
 * under the same tag, the container would fail to build instead of quietly keeping one of them.
 */
val controllerRegistryModule: Kodein.Module = Kodein.Module(allowSilentOverride = false) {
    // The singleton block runs only when a ControllerRegistry is first requested, and its result
    // is then reused. By that time the whole container, including the imports below, has been
    // assembled, so the bind can safely come before the imports in this block.
    bind<ControllerRegistry>() with singleton {
        // Each factory call resolves a function of type (Bundle?) -> Controller bound under the
        // given tag. A tag with no matching binding makes Kodein throw when the registry is first
        // built, not when that screen is opened. For example, adding a "profile" entry without an
        // imported module that binds a "profile" factory breaks creation of the whole registry.
        ControllerRegistryImpl(mapOf(
                "splash" to factory<Bundle?, Controller>("splash"),
                "home" to factory<Bundle?, Controller>("home"),
                "schedule" to factory<Bundle?, Controller>("schedule"),
                "schedule_editor" to factory<Bundle?, Controller>("schedule_editor"),
                "schedule_settings" to factory<Bundle?, Controller>("schedule_settings"),
                "add_student_schedule" to factory<Bundle?, Controller>("add_student_schedule"),
                "add_lecturer_schedule" to factory<Bundle?, Controller>("add_lecturer_schedule"),
                "session" to factory<Bundle?, Controller>("session"),
                "map" to factory<Bundle?, Controller>("map"),
                "settings" to factory<Bundle?, Controller>("settings"),
                "login" to factory<Bundle?, Controller>("login"),
                "user" to factory<Bundle?, Controller>("user"),
                "about" to factory<Bundle?, Controller>("about"),
                "survey_types" to factory<Bundle?, Controller>("survey_types"),
                "survey_list" to factory<Bundle?, Controller>("survey_list"),
                "survey" to factory<Bundle?, Controller>("survey"),
                "notification_list" to factory<Bundle?, Controller>("notification_list"),
                "add_notification" to factory<Bundle?, Controller>("add_notification"),
                "feed" to factory<Bundle?, Controller>("feed"),
                "article" to factory<Bundle?, Controller>("article")
        ))
    }

    import(splashControllerModule)
    import(homeControllerModule)
    import(scheduleControllerModule)
    import(scheduleEditorControllerModule)
    import(scheduleSettingsControllerModule)
    import(addStudentScheduleControllerModule)
    import(addLecturerScheduleControllerModule)
    import(sessionControllerModule)
    import(mapControllerModule)
    import(settingsControllerModule)
    import(loginControllerModule)
    import(userControllerModule)
    import(aboutControllerModule)
    import(surveyTypesControllerModule)
    import(surveyListControllerModule)
    import(surveyControllerModule)
    import(notificationListControllerModule)
    import(addNotificationControllerModule)
    import(feedControllerModule)
    import(articleControllerModule)
}
