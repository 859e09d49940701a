/*
 * Kodein bindings for the article screen: a Controller found by the "article" tag, and an
 * ArticleContract.View built from a given ArticleController and the container's activity.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.feed.article.ArticleContract
import ru.welvador.presentation.screen.feed.article.ArticleController
import ru.welvador.presentation.screen.feed.article.ArticleView

/**
 * With silent overrides off, Kodein rejects any binding that replaces an existing one unless it is
 * marked as an override.
 */
val articleControllerModule = Kodein.Module(allowSilentOverride = false) {
    // Each call builds a new ArticleController, with Bundle.EMPTY standing in for a null bundle.
    bind<Controller>(tag = "article") with factory { bundle: Bundle? ->
        ArticleController(bundle ?: Bundle.EMPTY)
    }

    bind<ArticleContract.View>() with factory { controller: ArticleController ->
        ArticleView(controller, instance<AppCompatActivity>())
    }
}
