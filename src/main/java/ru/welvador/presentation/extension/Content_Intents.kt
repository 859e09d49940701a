/*
 * Starts outside activities from a Context: the dialer with a prefilled number, an email composer,
 * and a share chooser. Each builds an Intent and starts it; only the mail function first checks
 * that some activity resolves it.
 */
package ru.welvador.presentation.extension

import android.content.Context
import android.content.Intent
import android.net.Uri

import ru.welvador.R

fun Context.startDial(phone: String) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    // NEW_TASK lets this start from a non-activity Context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

fun Context.startSendToMail(
    address: String? = null,
    subject: String? = null,
    message: CharSequence? = null,
    type: String = "text/plain"
) {
    val intent = Intent(Intent.ACTION_SENDTO)
    // Null arguments are left out of the intent; EXTRA_EMAIL takes a String array, so the single
    // address is wrapped.
    address?.let { intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address)) }
    subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, subject) }
    message?.let { intent.putExtra(Intent.EXTRA_TEXT, message) }
    intent.type = type
    intent.data = Uri.parse("mailto:") // only email apps should handle this
    // Verify that the intent will resolve to an activity
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(Intent.createChooser(intent, string(R.string.compose)))
    }
}

fun Context.share(message: CharSequence, type: String = "text/plain") {
    val intent = Intent(Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_TEXT, message)
    intent.type = type
    startActivity(Intent.createChooser(intent, string(R.string.share)))
}
