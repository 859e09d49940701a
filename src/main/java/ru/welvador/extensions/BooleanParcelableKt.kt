/*
 * Shorthand for wrapping a Boolean, so true.toParcelable() gives BooleanParcelable(true).
 */
package ru.welvador.extensions

fun Boolean.toParcelable(): BooleanParcelable {
    return BooleanParcelable(this)
}
