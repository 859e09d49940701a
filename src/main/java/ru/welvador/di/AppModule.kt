/*
 * Assembles the root Kodein module by importing the feature and infrastructure modules, then binds
 * the connection checker.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.*
import ru.welvador.App
import ru.welvador.device.AndroidConnectionChecker
import ru.welvador.domain.common.ConnectionChecker

/**
 * Главный Kodein-модуль
 */
val appModule = Kodein.Module {

    import(preferencesModule)
    import(databaseModule)
    import(deviceDataModule)
    import(apiModule)
    import(facultyModule)
    import(groupModule)
    import(studentEventModule)
    import(departmentModule)
    import(lecturerModule)
    import(lecturerEventModule)
    import(updatesModule)
    import(loginModule)
    import(userModule)
    import(mapModule)
    import(surveyModule)
    import(documentModule)
    import(notificationModule)
    import(feedModule)

    // Singleton built from the App instance, so one checker is created on first use and then
    // shared.
    bind<ConnectionChecker>() with singleton { AndroidConnectionChecker(instance<App>()) }

}
