/*
 * Assigns a colour resource to the hint through the hintColorResource property, as a callable
 * method.
 */
package ru.welvador.presentation.extension

import android.widget.TextView

/**
 * Function form of the write-only hintColorResource property: colorRes is a colour resource id.
 */
fun TextView.setHintColorResource(colorRes: Int) {
    hintColorResource = colorRes
}
