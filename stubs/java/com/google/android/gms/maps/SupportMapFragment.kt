// Plain stand-in for Google Maps (see MapsInitializer.kt and README): an empty view in place of
// the rendered map.
package com.google.android.gms.maps

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            View(inflater.context)

    /** The stand-in's map is ready at once. */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}
