/*
 * Sets up the app process: it builds the Kodein dependency graph on first use, then in onCreate
 * applies the saved night mode and starts vector drawables, Hawk storage, Google Maps, the font
 * cache and activity scope tracking. The graph is first built when onCreate fetches the "public"
 * Preferences, so that binding must exist in appModule or autoAndroidModule.
 */
package ru.welvador

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.android.androidActivityScope
import com.github.salomonbrys.kodein.android.autoAndroidModule
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.google.android.gms.maps.MapsInitializer
import com.orhanobut.hawk.Hawk
import org.jetbrains.anko.AnkoLogger
import ru.welvador.di.appModule
import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.common.FontCache

class App : Application(), KodeinAware {

    override val kodein: Kodein by Kodein.lazy {
        import(autoAndroidModule(this@App))

        bind<App>() with instance(this@App)

        val logger = AnkoLogger<App>()
        bind<AnkoLogger>() with instance(logger)

        import(appModule)
    }

    override fun onCreate() {
        super.onCreate()

        val prefs = kodein.instance<Preferences>("public")
        AppCompatDelegate.setDefaultNightMode(prefs.getInt(DEFAULT_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_NO))


        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        Hawk.init(this)
                .build()
        MapsInitializer.initialize(this)

        FontCache.init(this)

        // Lets activity-scoped Kodein bindings follow each activity's lifecycle.
        registerActivityLifecycleCallbacks(androidActivityScope.lifecycleManager)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // load.
        MultiDex.install(this)
    }
}
