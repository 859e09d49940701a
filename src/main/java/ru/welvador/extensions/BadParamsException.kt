/*
 * Exception for missing parameters; getOrExcept in BundleKt throws it when a Bundle lacks a value.
 */
package ru.welvador.extensions

class BadParamsException : Exception {
    constructor()
    constructor(message: String) : super(message)
}
