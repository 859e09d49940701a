/*
 * Gives the device a stable id. readId prefers the system ANDROID_ID and otherwise falls back to a
 * UUID stored in the app's own preferences. readSha1Id hashes that same id, so it stays as stable
 * as readId.
 */
package ru.welvador.device.data

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID
import ru.welvador.domain.source.DeviceDataReader
import ru.welvador.extensions.sha1

/**
 * The device id is ANDROID_ID; where the system has none, a random id made once and kept in the
 * app's own preferences.
 */
class AndroidDeviceDataReader(private val context: Context) : DeviceDataReader {

    @SuppressLint("HardwareIds")
    override fun readId(): String {
        val androidId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // Both null and "" count as having no ANDROID_ID.
        if (!androidId.isNullOrEmpty()) return androidId
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // The UUID is made only when none is stored yet; later calls read back the same value, and
        // apply makes it readable at once.
        return preferences.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(KEY_ID, it).apply()
        }
    }

    override fun readSha1Id(): String = readId().sha1()

    private companion object {
        const val PREFERENCES = "device_data"
        const val KEY_ID = "device_id"
    }
}
