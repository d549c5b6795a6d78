// Plain stand-in for Google Maps' model types (see MapsInitializer.kt and README).
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

/** The smallest box holding every point included. */
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = ArrayList<LatLng>()

        fun include(point: LatLng): Builder = apply { points.add(point) }

        /**
         * Plain min and max, unlike the library, which lets longitudes wrap across the
         * antimeridian.
         */
        fun build() = LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
    }
}

/** A line through the points, in the order added. */
class PolylineOptions {
    val points = ArrayList<LatLng>()

    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points.addAll(points) }
}
