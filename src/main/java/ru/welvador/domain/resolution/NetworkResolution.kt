package ru.welvador.domain.resolution

/**
 * Callback contract signalling a network failure without passing any exception details.
 */
interface NetworkResolution {

    fun onNetworkException()
}
