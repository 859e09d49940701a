/*
 * Maps keys to their bound layouts and keeps the set of open keys apart from them, so the state
 * survives rebinding. bind attaches a listener that updates the set, then applies the stored state
 * without animation.
 */
package ru.welvador.presentation.view

/**
 * Keeps the open or closed state of SwipeRevealLayout rows in a recycled list by key, so a
 * rebound row shows its own state; with openOnlyOne, opening one row closes the others.
 */
class SwipeRevealViewBinderHelper {

    private val layouts = mutableMapOf<String, SwipeRevealLayout>()
    private val openKeys = mutableSetOf<String>()
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun bind(layout: SwipeRevealLayout, key: String) {
        // A recycled layout may still be registered under the key of its previous row.
        layouts.entries.removeAll { it.value === layout && it.key != key }
        layouts[key] = layout

        layout.stateListener = object : SwipeRevealLayout.StateListener {
            override fun onOpened(layout: SwipeRevealLayout) {
                openKeys.add(key)
                if (openOnlyOne) closeOthers(key)
            }

            override fun onClosed(layout: SwipeRevealLayout) {
                openKeys.remove(key)
            }
        }

        // A recycled layout that was left open is closed here, and its new listener then drops the
        // key, which was not open anyway.
        if (key in openKeys) layout.open(false) else layout.close(false)
    }

    fun openLayout(key: String) {
        val layout = layouts[key]
        // A key with no bound layout only has its state recorded; bind opens it later.
        if (layout != null) layout.open(true) else {
            openKeys.add(key)
            if (openOnlyOne) closeOthers(key)
        }
    }

    fun closeLayout(key: String) {
        val layout = layouts[key]
        if (layout != null) layout.close(true) else openKeys.remove(key)
    }

    private fun closeOthers(key: String) {
        // filter copies the keys first, so removing from openKeys inside the loop is allowed.
        openKeys.filter { it != key }.forEach { other ->
            openKeys.remove(other)
            layouts[other]?.close(true)
        }
    }
}
