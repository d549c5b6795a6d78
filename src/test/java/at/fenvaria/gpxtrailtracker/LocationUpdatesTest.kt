/*
 * Sends broadcasts to the app's LocationUpdatesBroadcastReceiver. It checks what the receiver
 * stores through LocationResultHelper and posts as a notification, and it checks the requesting
 * flag in LocationRequestHelper. A broadcast counts only when it has the ACTION_PROCESS_UPDATES
 * action and carries a location result. The other two cases must leave the saved text empty and
 * post nothing.
 */
package at.fenvaria.gpxtrailtracker

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import at.fenvaria.gpxtrailtracker.service.LocationUpdatesBroadcastReceiver
import at.fenvaria.gpxtrailtracker.utils.LocationRequestHelper
import at.fenvaria.gpxtrailtracker.utils.LocationResultHelper
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationUpdatesTest {
    /**
     * This is a getter, so each read sees the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun broadcast(action: String, result: LocationResult?) {
        // setPackage restricts the broadcast to this app's package.
        val intent = Intent(action).setPackage(app.packageName)
        // The result goes under the extra key that the location library reads a LocationResult
        // from. Leaving it out sends an update with no result.
        if (result != null) intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", result)
        app.sendBroadcast(intent)
        // Receivers run on the main looper, so the looper is drained before anything is checked.
        idle()
    }

    @Test
    fun savesAndNotifiesTheLocationsOfAnUpdate() {
        val locations = listOf(Location("gps").apply { latitude = 47.07; longitude = 15.44 },
                Location("gps").apply { latitude = 47.08; longitude = 15.45 })
        broadcast("other.action", LocationResult.create(locations))
        broadcast(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES, null)
        // The two ignored broadcasts leave the saved result as the empty string, not null.
        assertEquals("", LocationResultHelper.getSavedLocationResult(app))
        assertTrue(notifications.isEmpty())

        broadcast(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES, LocationResult.create(locations))
        val saved = LocationResultHelper.getSavedLocationResult(app)!!
        assertTrue(saved, saved.startsWith("2 locations reported: "))
        // The saved text is the title line followed by one "(lat, lon)" line per location, each
        // ending in a newline.
        assertTrue(saved, saved.endsWith("\n(47.07, 15.44)\n(47.08, 15.45)\n"))
        val notification = shadowOf(notifications.single())
        assertTrue(notification.contentTitle.startsWith("2 locations reported: "))
        // The notification splits the same text: the title line becomes the content title, and the
        // location lines become the content text.
        assertEquals("(47.07, 15.44)\n(47.08, 15.45)\n", notification.contentText)

        // The requesting flag starts false in a fresh app and reads back true once set.
        assertFalse(LocationRequestHelper.getRequesting(app))
        LocationRequestHelper.setRequesting(app, true)
        assertTrue(LocationRequestHelper.getRequesting(app))
    }
}
