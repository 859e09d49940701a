// Stands in for MarkerOptions of the Google Maps SDK (play-services-maps): the real map needs Google Play services
// on a device and never calls back under Robolectric, so the app's map screen gets this plain stand-in. Written
// from the app's caller (presentation/screen/map/MapView.kt).
package com.google.android.gms.maps.model

/** What GoogleMap.addMarker puts on the map: a position and a title. */
class MarkerOptions {
    internal var markerPosition: LatLng? = null
    internal var markerTitle: String? = null

    fun position(latLng: LatLng): MarkerOptions = apply { markerPosition = latLng }

    fun title(title: String?): MarkerOptions = apply { markerTitle = title }
}
