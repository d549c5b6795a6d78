// Plain stand-in for Google Maps, a renderer backed by Google Play services, which this build
// does not have (see README). It draws nothing.
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    /** Nothing to prepare without Play services; 0 is the "success" result code. */
    fun initialize(context: Context): Int = 0
}
