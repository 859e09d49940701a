// Stands in for LatLngBounds (and its Builder) of the Google Maps SDK (play-services-maps): the real map needs
// Google Play services on a device and never calls back under Robolectric, so the app's map screen gets this plain
// stand-in. Written from the app's caller (presentation/screen/map/MapView.kt).
package com.google.android.gms.maps.model

/** The smallest latitude/longitude box holding the points it was built from. */
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    /**
     * Plain ranges: a box crossing the 180th meridian contains nothing here, while the SDK's
     * contains handles that wrap.
     */
    fun contains(point: LatLng): Boolean =
        point.latitude in southwest.latitude..northeast.latitude &&
            point.longitude in southwest.longitude..northeast.longitude

    class Builder {
        private val points = ArrayList<LatLng>()

        fun include(point: LatLng): Builder = apply { points.add(point) }

        /** A box needs at least one point: building from none throws IllegalStateException. */
        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "LatLngBounds needs at least one included point" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }
}
