/*
 * Binds DeviceDataReader to AndroidDeviceDataReader, so domain code gets the Android-backed
 * reader; it resolves the App instance from the same container, which must therefore already be
 * bound.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import ru.welvador.App
import ru.welvador.device.data.AndroidDeviceDataReader
import ru.welvador.domain.source.DeviceDataReader

val deviceDataModule = Kodein.Module {
    // Singleton: one reader per container, built from the application.
    bind<DeviceDataReader>() with singleton {
        AndroidDeviceDataReader(
                context = instance<App>()
        )
    }
}
