/*
 * Creates controllers from a map of names to factory functions, passing each factory the optional
 * bundle.
 */
package ru.welvador.presentation.common

import android.os.Bundle
import com.bluelinelabs.conductor.Controller

class ControllerRegistryImpl(private val controllerFabrics: Map<String, (bundle: Bundle?) -> Controller>) : ControllerRegistry {

    override fun get(name: String, params: Bundle?): Controller {
        val controller = controllerFabrics[name]?.let { it(params) }
        // An unknown name leaves controller null, so the elvis branch throws. Each call builds a
        // new controller.
        controller?.let { return it } ?: throw Exception("Controller with name \'$name\' must be registered!")
    }
}
