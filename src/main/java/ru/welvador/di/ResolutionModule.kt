/*
 * Supplies a snackbar UiResolver, built anew on each lookup and aimed at the home_content view of
 * the Activity bound in the container.
 */
package ru.welvador.di

import android.app.Activity
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.with
import java.lang.ref.WeakReference
import ru.welvador.R
import ru.welvador.presentation.resolution.SnackbarResolver
import ru.welvador.presentation.resolution.UiResolver

val resolutionModule = Kodein.Module(allowSilentOverride = false) {
    bind<UiResolver>("snackbar") with provider {
        // The WeakReference lets the Activity be garbage-collected even while the resolver still
        // exists.
        SnackbarResolver(WeakReference(instance<Activity>()), R.id.home_content)
    }
}
