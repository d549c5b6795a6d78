/*
 * Exercises FileHelper against the Robolectric file system. A track is recorded with createFile,
 * writeLocation and endCurrentFile, then read back through readTracks, parseTrackProperties and
 * parseTrackCSV, exported as GPX and deleted. Within a test the helper keeps the current file
 * between calls, so their order matters. Tests that need a fixed start name go through saveTrack
 * instead of createFile.
 */
package at.fenvaria.gpxtrailtracker

import android.location.Location
import at.fenvaria.gpxtrailtracker.utils.FileHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class FileHelperTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own helper and
     * currentFilename never carries over from another test.
     */
    private val files = FileHelper(app)

    /**
     * Altitude, accuracy and speed are fixed, so the CSV round trip can be checked against 350.5,
     * 4 and 1.5.
     */
    private fun location(lat: Double, lon: Double, time: Long) = Location("gps").apply {
        latitude = lat; longitude = lon; altitude = 350.5; this.time = time; accuracy = 4f; speed = 1.5f
    }

    @Test
    fun recordsAtrackAndReadsItBack() {
        files.createFile()
        val name = files.currentFilename!!
        listOf(location(47.0, 15.4, 1000), location(47.1, 15.5, 2000), location(47.2, 15.6, 3000)).forEach { files.writeLocation(it) }
        files.endCurrentFile(1500.0, 2.0, "00:12:30")
        // This point is written after the file was ended, so it must not reach the CSV: the check
        // below still finds exactly the three latitudes.
        files.writeLocation(location(0.0, 0.0, 0))

        val track = files.readTracks().single()
        assertEquals(name, track.filename)
        assertEquals(listOf(1500.0, 2.0), listOf(track.distance, track.averageSpeed))
        assertEquals("00:12:30", track.duration)
        val points = files.parseTrackCSV(File(files.rootDir, "$name.csv"))
        assertEquals(listOf(47.0, 47.1, 47.2), points.map { it.latitude })
        // points[1] is the second recorded point: longitude 15.5, altitude 350.5, time 2000 ms,
        // accuracy 4 and speed 1.5, all compared as doubles.
        assertEquals(listOf(15.5, 350.5, 2000.0, 4.0, 1.5),
                points[1].run { listOf(longitude, altitude, time.toDouble(), accuracy.toDouble(), speed.toDouble()) })
    }

    @Test
    fun discardsATrackOfOnePoint() {
        files.createFile()
        val name = files.currentFilename!!
        files.writeLocation(location(47.0, 15.4, 1000))
        // A single point is not kept as a track: ending the file leaves neither the CSV nor the
        // properties file behind.
        files.endCurrentFile(0.0, 0.0, "00:00:01")
        assertFalse(File(files.rootDir, "$name.csv").exists() || File(files.rootDir, "$name.properties").exists())
    }

    @Test
    fun namesTracksOnThe24HourClock() {
        // The afternoon hour matters here. A 12-hour pattern without an AM/PM marker would format
        // 14 as 02, and the round trip would fail.
        val afternoon = GregorianCalendar(2026, Calendar.MARCH, 4, 14, 30, 5).time
        val name = saveTrack(SimpleDateFormat(FileHelper.FILE_NAME_DATE_FORMAT).format(afternoon), listOf(47.0 to 15.4, 47.1 to 15.5))
        // saveTrack receives only the formatted name, and every point carries the same fixed time,
        // so startTime can match only by parsing that name back.
        assertEquals(afternoon, files.parseTrackProperties(File(files.rootDir, "$name.properties"))!!.startTime)
    }

    @Test
    fun exportsTracksAndWaypointsAsGpx() {
        val name = saveTrack("20261201083000", listOf(47.0 to 15.0, 47.1 to 15.1))
        val track = files.readTracks().single()
        track.locationsList = files.parseTrackCSV(File(files.rootDir, "$name.csv"))

        val gpx = files.exportTrackToGPXFormat(track, FileHelper.GPX_TYPE_TRACK).readText()
        assertTrue(gpx.startsWith("<?xml") && gpx.contains("<trkseg>") && gpx.trimEnd().endsWith("</gpx>"))
        // Splitting on "<trkpt" gives one more piece than there are occurrences, so two points
        // make three pieces.
        assertEquals(2, gpx.split("<trkpt").size - 1)
        // lon comes before lat, and ele carries saveTrack's fixed altitude of 300.0.
        assertTrue(gpx.contains("<trkpt lon=\"15.1\" lat=\"47.1\"><ele>300.0</ele><time>"))

        val waypoints = files.exportTrackToGPXFormat(track, FileHelper.GPX_TYPE_WAYPOINT).readText()
        // The waypoint form has no XML declaration and starts directly with <gpx>, unlike the
        // track form checked above.
        assertTrue(waypoints.startsWith("<gpx><wpt lon=\"15.0\" lat=\"47.0\"><ele>300.0</ele><magvar>") && waypoints.endsWith("</gpx>"))
        assertEquals(2, waypoints.split("<wpt").size - 1)
        assertFalse(waypoints.contains("<time>"))
    }

    @Test
    fun deletesOneTrackOrTheWholeFolder() {
        val kept = saveTrack("20261201083000", listOf(47.0 to 15.0, 47.1 to 15.1))
        val gone = saveTrack("20261202083000", listOf(47.0 to 15.0, 47.1 to 15.1))
        files.deleteFilesByFilename(gone)
        // rootDir.list() comes back in no set order, so it is sorted. Only the kept track's two
        // files may remain.
        assertEquals(listOf("$kept.csv", "$kept.properties"), files.rootDir.list()!!.sorted())
        files.deleteFilesInDir(files.rootDir)
        // list() still returns an array here, so deleteFilesInDir empties the directory but does
        // not remove it.
        assertEquals(0, files.rootDir.list()!!.size)
    }
}
