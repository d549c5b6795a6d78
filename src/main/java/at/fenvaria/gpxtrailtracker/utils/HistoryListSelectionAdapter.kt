/*
 * Adapts a list of Track objects for a list view and keeps a map of which row positions are
 * checked. Any call to setSelected turns on selection mode, which shows the checkbox column on
 * every row, and only clearSelection turns it off again. getView inflates each row, fills it
 * through HistoryTrackViewHolder in the units the stored preference picks, and ticks its checkbox
 * from the map. Every change to the selection calls notifyDataSetChanged so visible rows redraw.
 */
package at.fenvaria.gpxtrailtracker.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import at.fenvaria.gpxtrailtracker.R
import at.fenvaria.gpxtrailtracker.entity.Track

/**
 * this class inflates a layout in order to display an item in the list.
 */
class HistoryListSelectionAdapter(context: Context?, layoutResourceId: Int, var tracks: List<Track>) : ArrayAdapter<Track>(context, layoutResourceId, tracks) {

    /**
     * Keys are row positions and a key may map to false, so having a key does not mean the row is
     * checked.
     */
    var mSelection = HashMap<Int, Boolean>()
    var selection_mode = false

    fun setSelected(pos: Int, value: Boolean) {
        mSelection[pos] = value
        selection_mode = true
        notifyDataSetChanged()
    }

    fun isSelected(pos: Int): Boolean {
        return if (mSelection[pos] == null) {
            false
        } else mSelection[pos]!!
    }

    /**
     * Includes positions set to false, because setSelected keeps the key; only removeSelection
     * drops it.
     */
    val currentSelectedPosition: Set<Int>
        get() = mSelection.keys

    fun removeSelection(pos: Int) {
        mSelection.remove(pos)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selection_mode = false
        // Replaces the map instead of emptying it, so a key set obtained earlier from
        // currentSelectedPosition keeps its old contents.
        mSelection = HashMap()
        notifyDataSetChanged()
    }

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View? {
        val track = tracks[pos]
        // convertView is not reused; a new row is inflated on every call.
        val item = LayoutInflater.from(context).inflate(R.layout.history_track_view_holder, parent, false)

        // Initialize a new HistoryTrackViewHolder instance
        val holder = HistoryTrackViewHolder(item)
        // A new ImperialConverter reads the preference again, so a changed unit setting shows on
        // the next redraw.
        holder.setTrack(track, ImperialConverter(context).isMetric())

        holder.checkBox.isChecked = isSelected(pos)

        if (selection_mode) {
            holder.checkBoxLayout.visibility = View.VISIBLE
            holder.checkBox.visibility = View.VISIBLE
        } else {
            holder.checkBox.visibility = View.GONE
            holder.checkBoxLayout.visibility = View.GONE
        }
        return holder.container
    }

    override fun getCount(): Int {
        return tracks.size
    }

    override fun getItem(position: Int): Track {
        return tracks[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
