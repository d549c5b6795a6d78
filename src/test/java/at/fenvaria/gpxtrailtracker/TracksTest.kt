/*
 * Drives the tracks list inside MainActivity. Tapping a row opens that track in an embedded map in
 * place of the list. The export menu writes and shares a GPX file, the home item returns to the
 * list, and a multiple selection deletes tracks. Tracks are saved with saveTrack before start() is
 * called. The test reads the map's polylines right after getMapAsync, so the map must be handed
 * over synchronously here.
 */
package at.fenvaria.gpxtrailtracker

import android.content.Intent
import android.net.Uri
import android.support.v7.app.ActionBar
import android.view.View
import android.widget.ListView
import at.fenvaria.gpxtrailtracker.entity.Track
import at.fenvaria.gpxtrailtracker.ui.MainActivity
import at.fenvaria.gpxtrailtracker.ui.TracksFragment
import at.fenvaria.gpxtrailtracker.utils.FileHelper
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TracksTest {
    /**
     * Builds a new FileHelper on each read, and only its rootDir is used.
     */
    private val dir get() = FileHelper(app).rootDir
    private lateinit var activity: MainActivity
    private lateinit var tracks: TracksFragment
    private lateinit var list: ListView

    @Before
    fun accept() {
        acceptPrivacyPolicy()
    }

    private fun start() {
        activity = startApp()
        tracks = shownFragment(activity) as TracksFragment
        list = activity.findViewById(R.id.historyListView)
    }

    private fun tap(position: Int) {
        // Clicks through the ListView's item click path with a view taken from the adapter, so no
        // layout pass is needed.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    /**
     * True while the action bar shows the up arrow.
     */
    private fun upArrowShown() = activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    @Test
    fun opensATrackOnTheMapExportsItAndGoesBack() {
        val older = saveTrack("20261201083000", listOf(47.0 to 15.0, 47.5 to 15.2))
        // The track started on 2 December is newer, so it becomes row 0, and older becomes row 1.
        val name = saveTrack("20261202143000", listOf(47.0 to 15.0, 47.1 to 15.3, 47.2 to 15.1))
        start()
        tap(0)
        val map = tracks.activeMapFragment!!
        var drawn: GoogleMap? = null
        (map.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
                .getMapAsync(object : OnMapReadyCallback { override fun onMapReady(map: GoogleMap) { drawn = map } })
        assertEquals(listOf(LatLng(47.0, 15.0), LatLng(47.1, 15.3), LatLng(47.2, 15.1)), drawn!!.polylines.single().points)
        // The northeast corner combines the largest latitude, 47.2, with the largest longitude,
        // 15.3, and these come from different points.
        assertEquals(LatLng(47.2, 15.3), drawn!!.camera!!.bounds.northeast)
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.trackViewFragment).visibility)
        assertTrue(upArrowShown() && tracks.isMenuVisible)

        shadowOf(activity).clickMenuItem(R.id.item_export_gpx)
        // Export writes <name>.gpx into the tracks directory, with one trkpt per recorded point.
        assertEquals(3, File(dir, "$name.gpx").readText().split("<trkpt").size - 1)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The content URI uses the package's fileprovider authority and names the GPX file under
        // the tracks path.
        assertEquals(Uri.parse("content://at.fenvaria.gpxtrailtracker.fileprovider/tracks/$name.gpx"),
                share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // The home item acts as the up arrow. It hides the map, shows the list again and removes
        // the arrow and the menu.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.trackViewFragment).visibility)
        assertFalse(upArrowShown() || tracks.isMenuVisible)

        tap(1)
        // After going back, row 1 opens the older track in activeMapFragment.
        assertEquals(older, tracks.activeMapFragment!!.track.filename)
    }

    @Test
    fun deletesTheSelectedTracksAndKeepsTheRestNewestFirst() {
        // Start names run from 1 to 5 December, and the list shows them newest first: row 0 is
        // names[4] and row 2 is names[2].
        val names = listOf("20261201083000", "20261202090000", "20261203143000", "20261204071500", "20261205200000")
                .map { saveTrack(it, listOf(47.0 to 15.0, 47.1 to 15.1)) }
        start()
        // a long press checks the row and starts the contextual bar; taps then toggle rows
        list.setItemChecked(0, true)
        // With the bar started, tapping row 2 adds it to the selection, making two rows selected.
        tap(2)
        assertEquals("2 selected", tracks.actionMode.title)
        tracks.actionMode.menu.performIdentifierAction(R.id.item_delete, 0)
        idle()

        // Rows 0 and 2 were the 5 December and 3 December tracks, so both of their file pairs must
        // be gone.
        for (deleted in listOf(names[4], names[2])) {
            assertFalse(File(dir, "$deleted.csv").exists() || File(dir, "$deleted.properties").exists())
        }
        // The remaining rows keep newest-first order: 4, 2 and 1 December.
        assertEquals(listOf(names[3], names[1], names[0]), (0 until list.adapter.count).map { (list.adapter.getItem(it) as Track).filename })
        assertTrue(File(dir, "${names[3]}.csv").exists())
    }
}
