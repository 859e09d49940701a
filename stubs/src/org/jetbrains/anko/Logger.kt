// Stands in for Anko's org.jetbrains.anko.AnkoLogger (Anko is not served by any registry):
// only the members the app calls (the AnkoLogger<T>() and AnkoLogger(Class) factories, error).
package org.jetbrains.anko

import android.util.Log

/** Writes to the Android log under [loggerTag]. */
interface AnkoLogger {
    val loggerTag: String
        get() = tagOf(javaClass)
}

fun AnkoLogger(clazz: Class<*>): AnkoLogger = object : AnkoLogger {
    override val loggerTag = tagOf(clazz)
}

inline fun <reified T : Any> AnkoLogger(): AnkoLogger = AnkoLogger(T::class.java)

/**
 * Logs without asking Log.isLoggable, which Anko's error checks first.
 */
fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    if (thr != null) Log.e(loggerTag, message.toString(), thr) else Log.e(loggerTag, message.toString())
}

// Android log tags are at most 23 characters.
private fun tagOf(clazz: Class<*>) = clazz.simpleName.take(23)
