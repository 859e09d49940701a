/*
 * Contract for creating a Conductor controller by name, with an optional Bundle of arguments.
 */
package ru.welvador.presentation.common

import android.os.Bundle
import com.bluelinelabs.conductor.Controller

interface ControllerRegistry {
    operator fun get(name: String, params: Bundle? = null): Controller
}
