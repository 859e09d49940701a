/*
 * Builds the splash screen's view: createView runs in the container's context and returns an empty
 * FrameLayout, while the controller passed in is exposed through the contract.
 */
package ru.welvador.presentation.screen.splash

import android.view.ViewGroup
import android.widget.FrameLayout

import org.jetbrains.anko.frameLayout

import ru.welvador.presentation.common.BaseContract

class SplashView(override val controller: SplashContract.Controller)
    : SplashContract.View, BaseContract.ViewLifecycleListener {

    override fun createView(container: ViewGroup): FrameLayout = with(container.context) {
        frameLayout {
        }
    }
}
