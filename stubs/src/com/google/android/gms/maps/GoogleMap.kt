// Stands in for GoogleMap of the Google Maps SDK (play-services-maps): the real map needs Google Play services on a
// device and never calls back under Robolectric, so the app's map screen gets this plain stand-in. Written from
// the app's caller (presentation/screen/map/MapView.kt): it keeps the markers added to it and the last camera
// update it was given, draws nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    private val placedMarkers = ArrayList<Marker>()

    /** Markers on the map, in the order they were added. */
    val markers: List<Marker>
        get() = placedMarkers.toList()

    /** The last update given to moveCamera or animateCamera, null before any. */
    var cameraUpdate: CameraUpdate? = null
        private set

    val uiSettings = UiSettings()

    /**
     * Only stored; the SDK's setter throws SecurityException when the app lacks location
     * permission, and this one never checks.
     */
    var isMyLocationEnabled = false

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(requireNotNull(options.markerPosition) { "MarkerOptions needs a position" }, options.markerTitle)
        placedMarkers.add(marker)
        return marker
    }

    /** Removes every marker. */
    fun clear() {
        placedMarkers.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraUpdate = update
    }

    /** No animation here: the camera is where the update puts it at once. */
    fun animateCamera(update: CameraUpdate) {
        cameraUpdate = update
    }
}
