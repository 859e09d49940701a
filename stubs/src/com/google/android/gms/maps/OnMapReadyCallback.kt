// Stands in for OnMapReadyCallback of the Google Maps SDK (play-services-maps): the real map needs Google Play
// services on a device and never calls back under Robolectric, so the app's map screen gets this plain stand-in.
// Written from the app's caller (presentation/screen/map/MapView.kt).
package com.google.android.gms.maps

/** Given the GoogleMap of a MapView once it can be used. */
fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
