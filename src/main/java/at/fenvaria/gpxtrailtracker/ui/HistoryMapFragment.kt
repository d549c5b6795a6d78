/*
 * Loads one saved track from its properties and CSV files when the view is built, draws its points
 * as a single polyline once the embedded Google map is ready, and exports the track as GPX to
 * share it. onCreateView must run first. It sets fileHelper and track, which onMapReady and
 * startShareAction both read. It also requests the map, and this fragment is the callback that
 * receives it.
 */
package at.fenvaria.gpxtrailtracker.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.fenvaria.gpxtrailtracker.R
import at.fenvaria.gpxtrailtracker.entity.Track
import at.fenvaria.gpxtrailtracker.utils.FileHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

import java.io.File

/**
 * Shows one saved track as a line on the map and exports it as GPX.
 */
class HistoryMapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Both are set in onCreateView, so reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fileHelper: FileHelper
    lateinit var track: Track

    companion object {
        const val FILENAME_KEY = "filename"

        /**
         * Arguments hold the track's base name, without extension.
         */
        fun newInstance(filename: String): HistoryMapFragment = HistoryMapFragment().apply {
            arguments = Bundle().apply { putString(FILENAME_KEY, filename) }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.history_map_fragment, container, false)
        fileHelper = FileHelper(context!!)

        // The base name is joined to the helper's root directory once, and the two files read next
        // differ only in extension: a base name n reads n.properties and n.csv from rootDir.
        val path = fileHelper.rootDir.absolutePath + File.separator + arguments!!.getString(FILENAME_KEY)
        // The parsed Track is asserted non-null. Its locationsList is filled separately from the
        // CSV on the next line, and onMapReady and the GPX export both read it.
        track = fileHelper.parseTrackProperties(File(path + ".properties"))!!
        track.locationsList = fileHelper.parseTrackCSV(File(path + ".csv"))

        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        return view
    }

    /**
     * Draws the track's points as one line and moves the camera to them.
     */
    override fun onMapReady(map: GoogleMap) {
        // Points keep CSV order, so the polyline joins them in the order they were written.
        val points = track.locationsList!!.map { LatLng(it.latitude, it.longitude) }
        map.addPolyline(PolylineOptions().addAll(points))

        // The bounds grow to take in every point. For the points (47.0,15.0), (47.1,15.3) and
        // (47.2,15.1), the northeast corner is (47.2,15.3): the largest latitude and the largest
        // longitude, taken separately.
        val bounds = LatLngBounds.Builder()
        points.forEach { bounds.include(it) }
        val metrics = resources.displayMetrics
        // The screen size is passed as the map size because newLatLngBounds without a size needs
        // the map to be laid out already. The 50 is the padding in pixels around the bounds.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), metrics.widthPixels, metrics.heightPixels, 50))
    }

    /**
     * Writes the track as a GPX file and offers it to other apps by a content URI.
     */
    fun startShareAction() {
        val gpxFile = fileHelper.exportTrackToGPXFormat(track, FileHelper.GPX_TYPE_TRACK)
        val uri = FileProvider.getUriForFile(context!!, context!!.packageName + ".fileprovider", gpxFile)

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "application/gpx+xml"
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets whichever app is picked in the chooser open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(shareIntent, getString(R.string.export_gpx)))
    }
}
