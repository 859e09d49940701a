// Stands in for Anko's org.jetbrains.anko.recyclerview.v7 (Anko is not served by any registry): only the members
// the app calls, on the AndroidX RecyclerView.
package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.custom.ankoView

/** The receiver of recyclerView { } blocks. */
open class _RecyclerView(ctx: Context) : RecyclerView(ctx)

inline fun ViewManager.recyclerView(init: _RecyclerView.() -> Unit = {}): RecyclerView =
    ankoView({ _RecyclerView(it) }, 0, init)
