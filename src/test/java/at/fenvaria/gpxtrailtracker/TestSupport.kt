/*
 * Shared helpers for the Robolectric tests: the application, draining the main looper, marking the
 * policy accepted, starting MainActivity, finding the fragment the navigation host shows, and
 * writing a track under a chosen start name. The policy flag must be set before startApp, or
 * MainActivity begins by launching the policy page.
 */
package at.fenvaria.gpxtrailtracker

import android.location.Location
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import at.fenvaria.gpxtrailtracker.ui.MainActivity
import at.fenvaria.gpxtrailtracker.utils.FileHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/**
 * This is a getter, so each read asks Robolectric for the application of the running test.
 */
val app get() = RuntimeEnvironment.getApplication()

/**
 * Runs every task posted to the main looper so far.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * commit writes synchronously, so the flag is in place before the next activity reads it.
 */
fun acceptPrivacyPolicy() = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(app.getString(R.string.pref_privacy_policy_accepted_key), true).commit()

/** Starts MainActivity as the launcher does and lets its fragments settle. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

/** The destination fragment that the navigation host shows. */
fun shownFragment(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment)
                .childFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!

/** Records a track through FileHelper as the recorder does, under a name from the given start. */
fun saveTrack(start: String, points: List<Pair<Double, Double>>, distance: Double = 1000.0,
              avgSpeed: Double = 1.0, duration: String = "00:10:00"): String {
    // Sets currentFilename and currentFile by hand instead of calling createFile, so the file
    // name, and the start time parsed from it, is exactly the one given.
    val name = FileHelper.FILE_PREFIX + start
    val recorder = FileHelper(app)
    recorder.currentFilename = name
    recorder.currentFile = OutputStreamWriter(FileOutputStream(File(recorder.rootDir, "$name.csv")))
    for ((lat, lon) in points) recorder.writeLocation(Location("gps").apply {
        // Every point shares altitude 300.0, accuracy 4, speed 1.5 and one fixed time. Only
        // latitude and longitude differ between points.
        latitude = lat; longitude = lon; altitude = 300.0; time = 1764580000000; accuracy = 4f; speed = 1.5f
    })
    // endCurrentFile drops a one-point track, as FileHelperTest shows, so callers pass at least
    // two points.
    recorder.endCurrentFile(distance, avgSpeed, duration)
    return name
}
