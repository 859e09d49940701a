// Stands in for CameraUpdate of the Google Maps SDK (play-services-maps): the real map needs Google Play services
// on a device and never calls back under Robolectric, so the app's map screen gets this plain stand-in. Written
// from the app's caller (presentation/screen/map/MapView.kt).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** Where the camera is to go: its target, and the box to show with padding in pixels when made from one. */
class CameraUpdate internal constructor(val target: LatLng, val bounds: LatLngBounds?, val padding: Int)
