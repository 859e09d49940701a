// Stands in for UiSettings of the Google Maps SDK (play-services-maps): the real map needs Google Play services on
// a device and never calls back under Robolectric, so the app's map screen gets this plain stand-in. Written from
// the app's caller (presentation/screen/map/MapView.kt).
package com.google.android.gms.maps

/** Which map controls are shown; kept only. */
class UiSettings internal constructor() {
    var isZoomControlsEnabled = true
    var isCompassEnabled = true
    var isMyLocationButtonEnabled = true
}
