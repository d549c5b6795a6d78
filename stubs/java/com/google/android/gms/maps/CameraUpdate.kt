// Plain stand-in for Google Maps (see MapsInitializer.kt and README).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLngBounds

/** A camera that shows the given bounds. */
class CameraUpdate internal constructor(val bounds: LatLngBounds)

object CameraUpdateFactory {
    /**
     * Width, height and padding are ignored here.
     */
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) = CameraUpdate(bounds)
}
