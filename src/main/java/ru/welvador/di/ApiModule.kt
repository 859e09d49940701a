/*
 * Declares networking bindings: string constants, an OkHttpClient builder with 30-second timeouts
 * and a disk cache, one shared client, and a Moshi builder with custom adapters.
 */
package ru.welvador.di

import android.os.Build
import com.github.salomonbrys.kodein.*
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiErrorJsonAdapter
import ru.welvador.data.api.ApiErrorModel
import ru.welvador.data.api.UnitJsonAdapter
import ru.welvador.extensions.applySusuTrustManager

/**
 * Модуль, предоставляющий компоненты, отвечающие за работу с сетью
 */
val apiModule = Kodein.Module {

    constant("login_url") with "login_connection_string"
    constant("welvador_mobile_url") with "welvador_connection_string"
    // Bound as a provider, so each lookup yields a new builder that callers can alter without
    // affecting others.
    bind<OkHttpClient.Builder>() with provider {
        OkHttpClient.Builder().apply {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
                applySusuTrustManager()
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            connectTimeout(30, TimeUnit.SECONDS)
            // Кэш размером 25 МБ
            cache(Cache(instance("cache"), 26214400L))
        }
    }

    // Built once on first lookup from a fresh builder, then reused.
    bind<OkHttpClient>() with singleton {
        instance<OkHttpClient.Builder>().build()
    }

    // Also a provider, so each lookup returns a new builder with both adapters already registered.
    bind<Moshi.Builder>() with provider {
        Moshi.Builder().apply {
            add(Unit::class.java, UnitJsonAdapter())
            add(ApiErrorModel::class.java, ApiErrorJsonAdapter())
        }
    }


}
