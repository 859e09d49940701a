package ru.welvador.di

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.github.salomonbrys.kodein.*

/**
 * Модуль, предоставляющий компоненты из библиотеки Android Support
 */
val androidSupportModule = Kodein.Module {
    // Needs an AppCompatActivity bound where resolved; looked up per request.
    bind<AppCompatDelegate>() with provider { instance<AppCompatActivity>().delegate }
}
