// Stands in for Anko's org.jetbrains.anko.sdk15.listeners (Anko is not served by any registry): only the members
// the app calls. Each builder collects the lambdas given to it and is installed as the real listener.
package org.jetbrains.anko.sdk15.listeners

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.TextView

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { l(it) }

fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) = addTextChangedListener(__TextWatcher().apply(init))

class __TextWatcher : TextWatcher {
    private var textChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var textAfter: ((Editable?) -> Unit)? = null

    // Anko lets a beforeTextChanged listener be set on this builder; here the callback does
    // nothing and has no setter.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        textChanged?.invoke(s, start, before, count)
    }

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        textChanged = listener
    }

    override fun afterTextChanged(s: Editable?) {
        textAfter?.invoke(s)
    }

    fun afterTextChanged(listener: (Editable?) -> Unit) {
        textAfter = listener
    }
}

fun AdapterView<out Adapter>.onItemSelectedListener(init: __AdapterView_OnItemSelectedListener.() -> Unit) {
    onItemSelectedListener = __AdapterView_OnItemSelectedListener().apply(init)
}

class __AdapterView_OnItemSelectedListener : AdapterView.OnItemSelectedListener {
    private var itemSelected: ((AdapterView<*>?, View?, Int, Long) -> Unit)? = null

    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        itemSelected?.invoke(p0, p1, p2, p3)
    }

    fun onItemSelected(listener: (AdapterView<*>?, View?, Int, Long) -> Unit) {
        itemSelected = listener
    }

    /**
     * Anko lets an onNothingSelected listener be set on this builder; here the callback does
     * nothing and has no setter.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {}
}
