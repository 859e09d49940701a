// Stands in for MapsInitializer of the Google Maps SDK (play-services-maps): the real map needs Google Play services
// on a device and never calls back under Robolectric, so the app's map screen gets this plain stand-in. Written
// from the app's caller (App.kt).
package com.google.android.gms.maps

import android.content.Context

/**
 * initialize returns Unit here, not the SDK's int status code.
 */
object MapsInitializer {
    /** The stand-in map needs no preparation, so nothing is done. */
    @JvmStatic
    fun initialize(context: Context) {
    }
}
