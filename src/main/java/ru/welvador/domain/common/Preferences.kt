/*
 * Abstraction over key-value settings with typed getters, each falling back to a default when the
 * key is absent, and object storage by class. Writes go through an Editor that chains put and
 * delete calls. The changes are committed by apply.
 */
package ru.welvador.domain.common

import kotlin.reflect.KClass

interface Preferences {
    fun getString(key: String, defaultValue: String = ""): String
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
    fun getFloat(key: String, defaultValue: Float = 0f): Float
    fun getInt(key: String, defaultValue: Int = 0): Int
    fun getLong(key: String, defaultValue: Long = 0): Long

    fun <T : Any> getObject(key: String, kClass: KClass<T>): T?

    fun editor(): Editor

    interface Editor {
        fun putString(key: String, value: String?): Editor
        fun putBoolean(key: String, value: Boolean): Editor
        fun putFloat(key: String, value: Float): Editor
        fun putInt(key: String, value: Int): Editor
        fun putLong(key: String, value: Long): Editor

        fun putObject(key: String, value: Any?): Editor

        fun delete(key: String): Editor

        fun apply()

        /**
         * Runs the block on this editor and then calls apply, so every change made in the block is
         * committed together in one step.
         */
        fun use(block: Editor.() -> Unit) {
            block(this)
            apply()
        }
    }
}
