/*
 * Records GPS fixes into per-track files in the app's private tracks directory, reads them back as
 * Track summaries and Location lists, and exports a track as GPX text. A recording session calls
 * createFile, then writeLocation once per fix, then endCurrentFile. Those three calls share the
 * open CSV writer, its base name and a row counter. endCurrentFile writes a .properties summary
 * beside the .csv and deletes both files if fewer than two rows were written. The base name joins
 * the prefix and a timestamp, and parseTrackProperties splits it again to recover the start date.
 * GPX export uses its own writer, which is opened, filled and closed within a single
 * exportTrackToGPXFormat call.
 */
package at.fenvaria.gpxtrailtracker.utils

import android.content.Context
import android.location.Location
import android.os.Build
import at.fenvaria.gpxtrailtracker.entity.Track
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList

class FileHelper(val context: Context) {

    /**
     * Holds filesDir only briefly. init then replaces it with the tracks subdirectory, which every
     * later path is built from.
     */
    var rootDir: File
    var currentFilename: String? = null
    /**
     * Non-null only between createFile and endCurrentFile. Outside that window, writeLocation
     * drops fixes without any error.
     */
    var currentFile: OutputStreamWriter? = null
    var currentGPXFilename: String? = null
    var currentGPXFile: OutputStreamWriter? = null
    /**
     * Counts the rows written to the current CSV. endCurrentFile uses it to decide whether to keep
     * the track.
     */
    var numberOfLocations: Int = 0


    init {
        rootDir = context.filesDir
        val filePath = rootDir.absolutePath + File.separator + TRACK_DIRECTORY
        val directory = File(filePath)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        rootDir = directory
    }

    fun createFile() {
        // The pattern yields 14 digits and no underscore. The prefix ends in its only underscore,
        // so splitting the base name on "_" later gives the timestamp at index 1.
        val sdf: SimpleDateFormat = SimpleDateFormat(FILE_NAME_DATE_FORMAT)
        val currentDateandTime: String = sdf.format(Date())
        currentFilename = (FILE_PREFIX + currentDateandTime)
        numberOfLocations = 0
        // FileOutputStream truncates any existing file with the same name, so two calls within the
        // same second share one file.
        currentFile = OutputStreamWriter(FileOutputStream(rootDir.absolutePath + File.separator + currentFilename + ".csv"))
    }


    fun writeLocation(location: Location) {
        if (currentFile != null) {
            // The columns are longitude, latitude, altitude, time, accuracy and speed.
            // parseTrackCSV reads them back by position in the same order.
            val lineToWrite: String = location.longitude.toString() +
                    "," + location.latitude +
                    "," + location.altitude +
                    "," + location.time +
                    "," + location.accuracy +
                    "," + location.speed + "\n"
            currentFile!!.write(lineToWrite)
            numberOfLocations++
        }
    }


    @Throws(IOException::class)
    fun createPropertyFile(distance: Double, avgSpeed: Double, duration: String) {
        if (currentFilename != null) {
            val propertyfile: OutputStreamWriter =
                OutputStreamWriter(FileOutputStream(rootDir.absolutePath + File.separator + currentFilename + ".properties"))

            propertyfile.write("distance:" + distance + "\n")
            propertyfile.write("avgSpeed:" + avgSpeed + "\n")
            propertyfile.write("duration:" + duration + "\n")
            propertyfile.close()
        }
    }


    fun endCurrentFile(distance: Double, avgSpeed: Double, duration: String) {
        // The summary is written before the row-count check, so a track that is too short briefly
        // gets a .properties file that deleteFilesByFilename removes a few lines later.
        createPropertyFile(distance, avgSpeed, duration)
        if (currentFile != null) {
            currentFile!!.close()
        }
        // tracks with fewer than two locations are discarded
        if (currentFilename != null && numberOfLocations < 2) {
            deleteFilesByFilename(currentFilename!!)
        }
        // After this reset, writeLocation ignores fixes and createPropertyFile does nothing until
        // the next createFile.
        currentFile = null
        currentFilename = null
        numberOfLocations = 0
    }

    /**
     * Only the direct children of parentDir are queued, and subdirectories are never expanded, so
     * the search is not recursive. Matching is a plain name-suffix test.
     */
    fun getFileList(parentDir: File, suffix: String): List<File> {
        val inFiles: ArrayList<File> = ArrayList()
        val files: LinkedList<File> = LinkedList<File>()
        files.addAll(parentDir.listFiles())
        while (!files.isEmpty()) {
            val file: File = files.remove()
            val filename: String = file.getName()
            if (filename.endsWith(suffix)) {
                inFiles.add(file)
            }
        }
        return inFiles
    }

    /**
     * Builds one Track per .properties file, in the order listFiles returns them; no sorting is
     * applied. Files that yield null are skipped.
     */
    fun readTracks(): List<Track> {
        val filelist: List<File> = getFileList(rootDir, ".properties")
        val tracks: ArrayList<Track> = ArrayList()
        for (file: File in filelist) {
            val t: Track? = parseTrackProperties(file)
            if (t != null) {
                tracks.add(t)
            }
        }
        return tracks
    }


    fun parseTrackProperties(file: File): Track? {
        val filename: String = file.nameWithoutExtension

        // For a name such as moGPXTracker_ followed by 14 digits, split[0] is "moGPXTracker" and
        // split[1] is the timestamp.
        val split: List<String> = filename.split("_")

        try {
            val date: Date = SimpleDateFormat(FILE_NAME_DATE_FORMAT).parse(split[1])

            var distance: Double = 0.0
            var avgspeed: Double = 0.0
            // These defaults remain when a key is missing from the file.
            var duration: String = "00:00:00"
            file.forEachLine { line ->
                val propertyItem: List<String> = line.split(":")
                // Lines with unknown keys are ignored.
                when (propertyItem[0]) {
                    "distance" -> {
                        distance = propertyItem[1].toDouble()
                    }
                    "avgSpeed" -> {
                        avgspeed = propertyItem[1].toDouble()
                    }
                    "duration" -> {
                        // A line like "duration:01:02:03" splits into four parts: the key plus
                        // three fields. Joining fields 1 to 3 with colons restores "01:02:03".
                        duration = propertyItem[1] + ":" + propertyItem[2] + ":" + propertyItem[3]
                    }
                }
            }
            return Track(filename, date, distance, duration, avgspeed)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Expects six comma-separated numeric fields per line, in writeLocation's order. Only
     * IOException is caught, so lines that fail to parse propagate their exception.
     */
    fun parseTrackCSV(file: File): ArrayList<Location> {

        val locationsList: ArrayList<Location> = ArrayList()

        try {
            file.forEachLine { line ->
                val item: List<String> = line.split(",")
                val loc: Location = Location("")
                loc.longitude = item[0].toDouble()
                loc.latitude = item[1].toDouble()
                loc.altitude = item[2].toDouble()
                loc.time = item[3].toLong()
                loc.accuracy = item[4].toFloat()
                loc.speed = item[5].toFloat()
                locationsList.add(loc)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return locationsList
    }


    /**
     * Takes a base name without extension and removes both of its files. The boolean results of
     * delete are ignored, so a missing file is not an error.
     */
    fun deleteFilesByFilename(filename: String) {
        val filePath = rootDir.absolutePath + File.separator + filename
        val propertyFile: File = File(filePath + ".properties")
        propertyFile.delete()

        val trackFile: File = File(filePath + ".csv")
        trackFile.delete()
    }


    /**
     * Requires track.locationsList to be non-null. The .gpx file reuses the track's base name, so
     * a repeated export overwrites the earlier one.
     */
    fun exportTrackToGPXFormat(track: Track, gpxType: String): File {
        this.currentGPXFilename = track.filename
        this.currentGPXFile =
            OutputStreamWriter(FileOutputStream(rootDir.absolutePath + File.separator + currentGPXFilename + ".gpx"))
        createGPXHeader(gpxType)
        for (l: Location in track.locationsList!!) {
            // Any gpxType other than GPX_TYPE_TRACK produces waypoint output.
            if (gpxType == GPX_TYPE_TRACK) {
                writeLocationAsGPXTrackPoint(l)
            } else {
                writeLocationAsGPXWaypoint(l)
            }
        }
        createGPXFooter(gpxType)
        return File(rootDir.absolutePath + File.separator + this.currentGPXFilename + ".gpx")
    }

    @Throws(IOException::class)
    private fun createGPXHeader(gpxType: String) {
        if (gpxType == GPX_TYPE_TRACK) {
            currentGPXFile!!.write(GPX_TRACK_HEADER)
        } else {
            currentGPXFile!!.write(GPX_WAYPOINT_HEADER)
        }
    }

    @Throws(IOException::class)
    private fun writeLocationAsGPXTrackPoint(loc: Location) {
        // verticalAccuracyMeters exists from API level 26 on, so older devices omit the vdop
        // element.
        val vdop: String =
            if (Build.VERSION.SDK_INT >= 26) "<vdop>" + loc.verticalAccuracyMeters + "</vdop>" else ""
        val locationStr: String = "<trkpt lon=\"" + loc.longitude + "\"" +
                " lat=\"" + loc.latitude +
                "\"><ele>" + loc.altitude +
                "</ele><time>" + gpxDateFormatter.format(loc.time) +
                "</time><magvar>" + loc.bearing +
                "</magvar><hdop>" + loc.accuracy +
                "</hdop>" + vdop +
                "<speed>" + loc.speed + "</speed>" +
                "</trkpt>\n"
        currentGPXFile!!.write(locationStr)
    }

    @Throws(IOException::class)
    private fun writeLocationAsGPXWaypoint(loc: Location) {
        val vdop: String =
            if (Build.VERSION.SDK_INT >= 26) "<vdop>" + loc.verticalAccuracyMeters + "</vdop>" else ""
        val locationStr: String = "<wpt lon=\"" + loc.longitude + "\"" +
                " lat=\"" + loc.latitude +
                "\"><ele>" + loc.altitude +
                "</ele><magvar>" + loc.bearing +
                "</magvar><hdop>" + loc.accuracy +
                "</hdop>" + vdop +
                "<speed>" + loc.speed + "</speed>" +
                "</wpt>\n"
        currentGPXFile!!.write(locationStr)
    }

    @Throws(IOException::class)
    private fun createGPXFooter(gpxType: String) {
        if (gpxType == GPX_TYPE_TRACK) {
            currentGPXFile!!.write(GPX_TRACK_FOOTER)
        } else {
            currentGPXFile!!.write(GPX_WAYPOINT_FOOTER)
        }
        // Closing here ends the writer's use, but the field is not cleared. A later export assigns
        // a new writer before anything is written.
        currentGPXFile!!.flush()
        currentGPXFile!!.close()
    }

    fun deleteFilesInDir(dir: File) {
        // File.delete fails on non-empty directories, so only files and empty subdirectories are
        // removed.
        for (file: File in dir.listFiles()) file.delete()
    }

    companion object {
        val FILE_PREFIX: String = "moGPXTracker_"
        val FILE_NAME_DATE_FORMAT: String = "yyyyMMddHHmmss"
        val TRACK_DIRECTORY: String = "tracks"
        val PROPERTY_DATE_FORMAT: String = "hh:mm:ss"
        const val GPX_TYPE_TRACK: String = "gpx_track"
        const val GPX_TYPE_WAYPOINT: String = "gpx_waypoint"
        const val GPX_TRACK_HEADER: String =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?> \n<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\" version=\"1.1\" creator=\"fenvaria GPX Tracker\"> \n<trk> \n<trkseg> \n"
        const val GPX_TRACK_FOOTER: String = "</trkseg> \n</trk> \n</gpx> \n"
        /**
         * The waypoint wrapper has no XML declaration or namespace, unlike the track header.
         */
        const val GPX_WAYPOINT_HEADER: String = "<gpx>"
        const val GPX_WAYPOINT_FOOTER: String = "</gpx>"
        /**
         * In SimpleDateFormat, Z letters produce a numeric offset without a colon, such as +0100.
         */
        val GPX_DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
        val gpxDateFormatter: SimpleDateFormat = SimpleDateFormat(GPX_DATE_FORMAT)
    }
}
