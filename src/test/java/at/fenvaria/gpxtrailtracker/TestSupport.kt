package at.fenvaria.gpxtrailtracker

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

val app get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun acceptPrivacyPolicy() = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(app.getString(R.string.pref_privacy_policy_accepted_key), true).commit()

/** Starts MainActivity as the launcher does and lets its fragments settle. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

/** The destination fragment that the navigation host shows. */
fun shownFragment(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment)
                .childFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!

/** Leaves a track as the recorder does: one CSV line a point (longitude first) and its summary. */
fun saveTrack(start: String, points: List<Pair<Double, Double>>, distance: Double = 1000.0,
              avgSpeed: Double = 1.0, duration: String = "00:10:00"): String {
    val name = FileHelper.FILE_PREFIX + start
    val dir = FileHelper(app).rootDir
    File(dir, "$name.csv").writeText(points.joinToString("") { "${it.second},${it.first},300.0,1764580000000,4.0,1.5\n" })
    File(dir, "$name.properties").writeText("distance:$distance\navgSpeed:$avgSpeed\nduration:$duration\n")
    return name
}
