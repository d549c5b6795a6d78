// Plain stand-in for Google Maps (see MapsInitializer.kt and README): it keeps what is drawn on
// it and where the camera is, and renders nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor() {
    val polylines = ArrayList<PolylineOptions>()
    var camera: CameraUpdate? = null
        private set

    /**
     * Returns nothing, unlike the real one's Polyline.
     */
    fun addPolyline(options: PolylineOptions) {
        polylines.add(options)
    }

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }
}
