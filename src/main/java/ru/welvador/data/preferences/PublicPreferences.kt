/*
 * Implements Preferences over an Android SharedPreferences. Primitive getters read it directly,
 * while objects are stored as Gson JSON strings and parsed back on read. Writes go through an
 * inner Editor that wraps one SharedPreferences.Editor: puts and deletes only stage changes, and
 * nothing takes effect until apply. Because Editor is inner, it shares the outer Gson instance, so
 * putObject and getObject use the same Gson configuration.
 */
package ru.welvador.data.preferences

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlin.reflect.KClass
import ru.welvador.domain.common.Preferences

class PublicPreferences(private val sharedPreferences: SharedPreferences) : Preferences {

    private val gson = Gson()

    /**
     * Each call opens a fresh SharedPreferences.Editor, so changes staged on one Editor are
     * separate from those on another until applied.
     */
    override fun editor(): PublicPreferences.Editor {
        return Editor(sharedPreferences.edit())
    }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, default)
    }

    override fun getInt(key: String, default: Int): Int {
        return sharedPreferences.getInt(key, default)
    }

    override fun getLong(key: String, default: Long): Long {
        return sharedPreferences.getLong(key, default)
    }

    override fun getFloat(key: String, default: Float): Float {
        return sharedPreferences.getFloat(key, default)
    }

    override fun getString(key: String, default: String): String {
        // SharedPreferences.getString is nullable, so the elvis also falls back to default when it
        // yields null.
        return sharedPreferences.getString(key, default) ?: default
    }

    override fun <T : Any> getObject(key: String, kClass: KClass<T>): T? {
        var result: T? = null
        try {
            // A missing key reads as the empty string, and Gson returns null for empty input, so
            // an absent object also comes back as null.
            result = gson.fromJson(sharedPreferences.getString(key, ""), kClass.java)
        } catch (exc: JsonSyntaxException) {
            // malformed stored JSON yields null
        }
        return result
    }

    inner class Editor(private val editor: SharedPreferences.Editor) : Preferences.Editor {

        override fun putBoolean(key: String, value: Boolean): Editor {
            editor.putBoolean(key, value)
            return this
        }

        override fun putInt(key: String, value: Int): Editor {
            editor.putInt(key, value)
            return this
        }

        override fun putLong(key: String, value: Long): Editor {
            editor.putLong(key, value)
            return this
        }

        override fun putFloat(key: String, value: Float): Editor {
            editor.putFloat(key, value)
            return this
        }

        override fun putString(key: String, value: String?): Editor {
            editor.putString(key, value)
            return this
        }

        override fun putObject(key: String, value: Any?): Editor {
            // A null value is serialized to the text "null", which getObject parses back to null.
            editor.putString(key, gson.toJson(value))
            return this
        }

        override fun delete(key: String): Editor {
            editor.remove(key)
            return this
        }

        /**
         * Commits all staged puts and removes together; SharedPreferences applies them in memory
         * at once and writes to disk in the background, returning no result.
         */
        override fun apply() = editor.apply()
    }
}
