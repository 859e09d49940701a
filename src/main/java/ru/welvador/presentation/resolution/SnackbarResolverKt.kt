/*
 * Centres a Snackbar's message text; SnackbarResolver calls it right after show().
 */
@file:JvmName("SnackbarResolverKt")

package ru.welvador.presentation.resolution

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import ru.welvador.R

fun Snackbar.applyAlignment() {
    // Does nothing when the text view is missing.
    val textView = view.findViewById<View>(R.id.snackbar_text) as? TextView
    textView?.let { tv ->
        tv.gravity = Gravity.CENTER_HORIZONTAL
        // textAlignment needs API 17, so older devices get gravity only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            tv.textAlignment = View.TEXT_ALIGNMENT_CENTER
    }
}
