package ru.welvador.data.api

import android.webkit.MimeTypeMap
import java.io.File

/**
 * Null when no MIME type is known for the path's extension.
 */
fun File.getMimeType(): String? {
    val extension = MimeTypeMap.getFileExtensionFromUrl(this.path)
    return extension?.let {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
    }
}
