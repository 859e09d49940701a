/*
 * Wires login into Kodein: a login-specific Moshi is built once and passed to one shared LoginApi,
 * while each "auth" lookup creates a fresh AuthUserUseCase.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.data.login.ConnectionEntryJsonAdapter
import ru.welvador.data.login.LoginApi
import ru.welvador.data.login.LoginInfoJsonAdapter
import ru.welvador.data.login.WelvadorConnectionJsonFactory
import ru.welvador.data.login.WelvadorLoginJsonFactory
import ru.welvador.data.login.WelvadorTokenJsonAdapter
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.AuthUserUseCase
import ru.welvador.domain.model.ConnectionEntry
import ru.welvador.domain.model.LoginInfo
import ru.welvador.domain.model.WelvadorToken

val loginModule = Kodein.Module {

    // Moshi tries adapters in the order they were added, so the explicit adapters and factories
    // take precedence over KotlinJsonAdapterFactory, which acts as the reflective fallback.
    bind<Moshi>(tag = "login") with singleton {
        instance<Moshi.Builder>()
            .add(WelvadorToken::class.java, WelvadorTokenJsonAdapter())
            .add(LoginInfo::class.java, LoginInfoJsonAdapter())
            .add(ConnectionEntry::class.java, ConnectionEntryJsonAdapter())
            .add(WelvadorConnectionJsonFactory())
            .add(WelvadorLoginJsonFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
    }
    // The "login" tag selects the Moshi above; arguments fill parameters by position, so
    // reordering them changes which binding goes where.
    bind<LoginApi>() with singleton {
        LoginApi(
            instance<String>("login_url"),
            instance(),
            instance("login"),
            instance("private")
        )
    }

    // Provider, unlike singleton, builds a new use case on every lookup.
    bind<UseCase<Unit>>("auth") with provider {
        AuthUserUseCase(
            instance(),
            instance(),
            instance("private")
        )
    }
}
