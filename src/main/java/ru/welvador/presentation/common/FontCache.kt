/*
 * Loads four Roboto weights from assets/font in init and serves them by key, such as roboto-bold.
 */
package ru.welvador.presentation.common

import android.content.Context
import android.graphics.Typeface

object FontCache {

    private val fontMap = HashMap<String, Typeface>()

    fun init(context: Context) {
        listOf("light", "regular", "medium", "bold")
            .map { "roboto-$it" }
            .forEach { fontMap[it] = Typeface.createFromAsset(context.assets, "font/$it.ttf") }
    }

    /**
     * getValue throws NoSuchElementException for an unknown key, or when init has not run.
     */
    fun getFont(fontName: String): Typeface = fontMap.getValue(fontName)
}
