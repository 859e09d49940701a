package ru.welvador.presentation.extension

/**
 * This many line feeds as text, for append(1.lineFeed()) in buildText blocks.
 */
fun Int.lineFeed(): CharSequence = "\n".repeat(this)
