package ru.welvador.domain.source

/**
 * Declares two string identifiers of the device, readId and readSha1Id, for implementations to
 * supply.
 */
interface DeviceDataReader {
    fun readId(): String
    fun readSha1Id(): String
}
