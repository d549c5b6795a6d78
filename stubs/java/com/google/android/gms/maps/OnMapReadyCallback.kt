// Plain stand-in for Google Maps (see MapsInitializer.kt and README).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}
