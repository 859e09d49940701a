/*
 * Shows result messages as long Snackbars anchored to the view with viewId in a weakly held
 * activity. Every overload takes the same path: it resolves the activity and finds the view. Only
 * if that view is currently shown does it build the Snackbar, show it and centre its text with
 * applyAlignment. When the activity is gone or the view is missing or hidden, the message is
 * dropped without error. The action overloads send the action button's click to callback.
 */
package ru.welvador.presentation.resolution

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

/**
 * Этот модуль обрабатывает сообщения о результате операций обращения к REST API, визуализируя их на
 * Snackbar.
 */
class SnackbarResolver(private val weakActivity: WeakReference<Activity>, private val viewId: Int) : UiResolver {
    override fun showMessage(message: String) {
        // The weak reference returns null once the activity is collected, so the resolver never
        // keeps it alive.
        weakActivity.get()?.findViewById<View>(viewId)?.let {
            if (it.isShown) {
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).apply {
                    show()
                    applyAlignment()
                }
            }
        }
    }

    override fun showMessage(messageRes: Int) {
        weakActivity.get()?.findViewById<View>(viewId)?.let {
            if (it.isShown) {
                Snackbar.make(it, messageRes, Snackbar.LENGTH_LONG).apply {
                    show()
                    applyAlignment()
                }
            }
        }
    }

    override fun showMessageWithAction(message: String, action: String, callback: () -> Unit) {
        weakActivity.get()?.findViewById<View>(viewId)?.let {
            if (it.isShown) {
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).setAction(action) { _ ->
                    callback()
                }.apply {
                    show()
                    applyAlignment()
                }
            }
        }
    }

    override fun showMessageWithAction(messageRes: Int, actionRes: Int, callback: () -> Unit) {
        weakActivity.get()?.findViewById<View>(viewId)?.let {
            if (it.isShown) {
                Snackbar.make(it, messageRes, Snackbar.LENGTH_LONG).setAction(actionRes) { _ ->
                    callback()
                }.apply {
                    show()
                    applyAlignment()
                }
            }
        }
    }
}
