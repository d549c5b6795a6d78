/*
 * Holds the views of one history row, looked up once from the inflated container, and fills them
 * from a Track. setTrack shows the start date as day and month, the duration string as stored, and
 * distance and average speed in metric or imperial units. Distance is divided by 1000 before being
 * shown as kilometres, and speed is multiplied by 3.6 before being shown as km/h.
 */
package at.fenvaria.gpxtrailtracker.utils

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import at.fenvaria.gpxtrailtracker.R
import at.fenvaria.gpxtrailtracker.entity.Track

import java.text.SimpleDateFormat

class HistoryTrackViewHolder(val container: View) {

    val textViewDate: TextView = container.findViewById(R.id.history_list_cell_date)
    val textViewDistance: TextView = container.findViewById(R.id.distanceTextView)
    val textViewDuration: TextView = container.findViewById(R.id.durationTextView)
    val textViewAverageSpeed: TextView = container.findViewById(R.id.speedTextView)
    val checkBox: CheckBox = container.findViewById(R.id.history_list_cell_item_selected)
    val checkBoxLayout: LinearLayout = container.findViewById(R.id.deleteCheckBoxLayout)

    fun setTrack(track: Track, isMetric: Boolean) {
        // No year is shown, so tracks from different years can display the same date.
        val formatDate = SimpleDateFormat("dd.MM")
        textViewDate.text = formatDate.format(track.startTime)
        textViewDuration.text = track.duration

        if (isMetric) {
            // Example: distance 12345 becomes 12.345 and shows as "12.3 km".
            textViewDistance.text = String.format("%.1f km", track.distance / 1000)
            textViewAverageSpeed.text = String.format("%.0f km/h", track.averageSpeed * 3.6)
        } else {
            // Example: 12345 becomes 12.345 km, times 0.621371 is about 7.67, shown as "7.7 mi".
            textViewDistance.text = String.format("%.1f mi", ImperialConverter.convertKmToMiles(track.distance / 1000))
            textViewAverageSpeed.text = String.format("%.0f mph", ImperialConverter.convertKmToMiles(track.averageSpeed * 3.6))
        }
    }
}
