package ru.welvador.domain.resolution

/**
 * Callback contract receiving an arbitrary Throwable for generic error handling.
 */
interface GenericResolution {

    fun onGenericException(throwable: Throwable)
}
