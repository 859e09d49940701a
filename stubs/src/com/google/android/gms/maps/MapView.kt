// Stands in for MapView of the Google Maps SDK (play-services-maps): the real map needs Google Play services on a
// device and never calls back under Robolectric, so the app's map screen gets this plain stand-in. Written from
// the app's caller (presentation/screen/map/MapView.kt): an empty view holding one GoogleMap, which it hands to
// getMapAsync callbacks on the main thread's next turn, in call order, until onDestroy.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val map = GoogleMap()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var destroyed = false

    fun onCreate(savedInstanceState: Bundle?) {
        destroyed = false
    }

    /**
     * Empty, while the SDK's MapView resumes and pauses its map here; with nothing drawn, there is
     * nothing to resume.
     */
    fun onResume() {
    }

    fun onPause() {
    }

    fun onDestroy() {
        destroyed = true
        mainHandler.removeCallbacksAndMessages(null)
    }

    /** Nothing of the stand-in map is worth keeping across a restart. */
    fun onSaveInstanceState(outState: Bundle) {
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        mainHandler.post { if (!destroyed) callback.onMapReady(map) }
    }
}
