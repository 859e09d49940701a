// Stands in for CameraUpdateFactory of the Google Maps SDK (play-services-maps): the real map needs Google Play
// services on a device and never calls back under Robolectric, so the app's map screen gets this plain stand-in.
// Written from the app's caller (presentation/screen/map/MapView.kt).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLngBounds

/**
 * Unlike the SDK, which works out a zoom and throws until maps are initialized, this factory only
 * stores the centre, bounds and padding.
 */
object CameraUpdateFactory {
    /** Camera on the centre of bounds, showing all of it with padding pixels around. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdate(bounds.center, bounds, padding)
}
