/*
 * Implements the shared Preferences contract on top of Hawk. Reads pass the key and default
 * straight to Hawk.get. Writes go through the single Editor object, whose put and delete calls
 * each hand the value to Hawk at once and return the same Editor for chaining.
 */
package ru.welvador.data.preferences

import com.orhanobut.hawk.Hawk
import ru.welvador.domain.common.Preferences
import kotlin.reflect.KClass

class PrivatePreferences : Preferences {

    override fun editor(): Preferences.Editor {
        return Editor
    }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        return Hawk.get(key, default)
    }

    override fun getInt(key: String, default: Int): Int {
        return Hawk.get(key, default)
    }

    override fun getLong(key: String, default: Long): Long {
        return Hawk.get(key, default)
    }

    override fun getFloat(key: String, default: Float): Float {
        return Hawk.get(key, default)
    }

    override fun getString(key: String, default: String): String {
        return Hawk.get(key, default)
    }

    /**
     * kClass is not passed on; the value comes back as Hawk returns it for the key.
     */
    override fun <T : Any> getObject(key: String, kClass: KClass<T>): T? {
        return Hawk.get(key)
    }

    /**
     * A stateless object, so every editor() call returns this same instance.
     */
    object Editor : Preferences.Editor {

        override fun putBoolean(key: String, value: Boolean): Editor {
            Hawk.put(key, value)
            return this
        }

        override fun putInt(key: String, value: Int): Editor {
            Hawk.put(key, value)
            return this
        }

        override fun putLong(key: String, value: Long): Editor {
            Hawk.put(key, value)
            return this
        }

        override fun putFloat(key: String, value: Float): Editor {
            Hawk.put(key, value)
            return this
        }

        override fun putString(key: String, value: String?): Editor {
            Hawk.put(key, value)
            return this
        }

        override fun putObject(key: String, value: Any?): Editor {
            Hawk.put(key, value)
            return this
        }

        override fun delete(key: String): Editor {
            Hawk.delete(key)
            return this
        }

        /**
         * Empty because each put and delete above has already gone to Hawk, so the interface's
         * edit-then-apply order still works.
         */
        override fun apply() {}
    }
}
