/*
 * Builds Bundles with a receiver lambda and reads values through an unchecked cast. A null Bundle,
 * a missing key or a null value leads to an exception, to null, or to the default.
 */
package ru.welvador.extensions

import android.os.Bundle

fun bundle(init: Bundle.() -> Unit): Bundle = Bundle().apply(init)

/**
 * T is erased, so as? T here does not reject a value of another type.
 */
fun <T> Bundle?.getOrExcept(key: String): T = this?.get(key) as? T ?: throw BadParamsException("$key is missing or null!")

fun <T> Bundle?.getOrNull(key: String): T? = this?.get(key) as? T

fun <T> Bundle?.getOrDefault(key: String, defaultValue: T): T = this?.get(key) as? T ?: defaultValue
