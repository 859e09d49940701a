/*
 * Maps LoginInfo to and from a JSON object with IsAdmin, IsLock, LockMessage and HostAddress,
 * matching keys by name in any order and skipping the rest. Missing fields fall back to false,
 * null or an empty string, so a well-formed object always reads into a LoginInfo.
 */
package ru.welvador.data.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import ru.welvador.domain.model.LoginInfo

class LoginInfoJsonAdapter : JsonAdapter<LoginInfo>() {

    override fun fromJson(reader: JsonReader): LoginInfo? {
        reader.beginObject()

        var isAdmin = false
        var isLock = false
        var lockMessage: String? = null
        var hostAddress = ""

        while (reader.hasNext()) {
            when (reader.nextName()) {
                IS_ADMIN -> isAdmin = reader.nextBoolean()
                IS_LOCK -> isLock = reader.nextBoolean()
                // LockMessage accepts a string or an explicit JSON null; any other token type
                // throws from nextNull.
                LOCK_MESSAGE -> lockMessage = if (reader.peek() == JsonReader.Token.STRING) {
                    reader.nextString()
                } else reader.nextNull()

                HOST_ADDRESS -> hostAddress = reader.nextString()

                else -> reader.skipValue()
            }
        }

        reader.endObject()
        return LoginInfo(isAdmin, isLock, lockMessage, hostAddress)
    }

    override fun toJson(writer: JsonWriter, value: LoginInfo?) {
        writer.beginObject()
        writer.name(IS_ADMIN).value(value?.isAdmin ?: false)
        writer.name(IS_LOCK).value(value?.isLock ?: false)
        // A null lock message is written as an empty string, so reading it back gives "" rather
        // than null.
        writer.name(LOCK_MESSAGE).value(value?.lockMessage ?: "")
        writer.name(HOST_ADDRESS).value(value?.hostAddress ?: "")
        writer.endObject()
    }

    companion object {

        private const val IS_ADMIN = "IsAdmin"
        private const val IS_LOCK = "IsLock"
        private const val LOCK_MESSAGE = "LockMessage"
        private const val HOST_ADDRESS = "HostAddress"
    }
}
