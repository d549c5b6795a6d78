/*
 * Holds a recorded track's start time, distance, duration and average speed, and orders tracks by
 * start time.
 */
package at.fenvaria.gpxtrailtracker.entity

import android.location.Location
import java.util.Date

class Track(var filename: String, val startTime: Date, val distance:Double,
            var duration:String, val averageSpeed:Double): Comparable<Track>{

    /**
     * Starts null because the constructor never sets the points.
     */
    var locationsList: ArrayList<Location>? = null

    /**
     * Compares the tracks by their start time
     */
    override fun compareTo(other: Track): Int {
        return startTime.compareTo(other.startTime)
    }
}
