package at.fenvaria.gpxtrailtracker.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.preference.PreferenceManager
import android.support.v4.app.TaskStackBuilder

import at.fenvaria.gpxtrailtracker.R
import at.fenvaria.gpxtrailtracker.ui.MainActivity

import java.text.DateFormat
import java.util.Date

/**
 * Class that displays location result as a [Notification]. The length of the
 * response (number of locations) is shown as the notification's title, and the locations are
 * shown in the content text.
 */
class LocationResultHelper(private val mContext: Context,
                           private val mLocations: List<Location>) {

    /**
     * Returns the title for reporting about a list of [Location] objects.
     */
    private val locationResultTitle: String
        get() {
            // The location count picks the plural form and is also the format argument.
            val numLocationsReported = mContext.resources.getQuantityString(
                    R.plurals.locations, mLocations.size, mLocations.size)
            // The timestamp is the moment the title is built, not the time of any location. Each
            // access formats the current time again.
            return numLocationsReported + ": " + DateFormat.getDateTimeInstance().format(Date())
        }

    /**
     * Returns the text for reporting about a list of [Location] objects.
     */
    private val locationResultText: String
        get() {
            // An empty list gives a placeholder text instead of blank content.
            if (mLocations.isEmpty()) {
                return mContext.getString(R.string.unknown_location)
            }
            // One "(lat, lon)" line per location. Every line ends in a newline, including the
            // last.
            val sb = StringBuilder()
            for (loc in mLocations) {
                sb.append("(")
                sb.append(loc.latitude)
                sb.append(", ")
                sb.append(loc.longitude)
                sb.append(")")
                sb.append("\n")
            }
            return sb.toString()
        }
    private var mNotificationManager: NotificationManager? = null

    /**
     * The service is looked up on first use and then cached for later calls.
     */
    private val notificationManager: NotificationManager
        get() {
            if (mNotificationManager == null) {
                mNotificationManager = mContext.getSystemService(
                        Context.NOTIFICATION_SERVICE) as NotificationManager
            }

            return mNotificationManager!!
        }

    init {

        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = mContext.getString(R.string.default_channel)

            // Create the channel for the notification
            val mChannel = NotificationChannel(PRIMARY_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT)

            // Set the Notification Channel color
            mChannel.lightColor = Color.GREEN
            // Private visibility hides the coordinate text on a secure lock screen.
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

            // Set the Notification Channel for the Notification Manager.
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Saves location result as a string to [android.content.SharedPreferences].
     */
    fun saveResults() {
        // Title and text are built at call time, so the stored title carries the moment of saving.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString(KEY_LOCATION_UPDATES_RESULT, locationResultTitle + "\n" +
                        locationResultText)
                .apply()
    }

    /**
     * Displays a notification with the location results.
     */
    fun showNotification() {
        val notificationIntent = Intent(mContext, MainActivity::class.java)

        // Construct a task stack.
        val stackBuilder = TaskStackBuilder.create(mContext)

        // Add the main Activity to the task stack as the parent.
        stackBuilder.addParentStack(MainActivity::class.java)

        // Push the content Intent onto the stack.
        stackBuilder.addNextIntent(notificationIntent)

        // Get a PendingIntent containing the entire back stack.
        val notificationPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT)

        // The request code is fixed at 0 with FLAG_UPDATE_CURRENT, so an existing pending intent
        // is reused and updated, not duplicated.
        val builder: Notification.Builder
        // The channel constructor is used only from O on, where init has registered the channel.
        // The older branch is not marked ongoing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = Notification.Builder(mContext, PRIMARY_CHANNEL)
                    .setContentTitle(locationResultTitle)
                    .setContentText(locationResultText)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(notificationPendingIntent)
        } else {
            builder = Notification.Builder(mContext)
                    .setContentTitle(locationResultTitle)
                    .setContentText(locationResultText)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(notificationPendingIntent)
        }

        // The fixed id 0 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(0, builder.build())
    }

    companion object {

        /**
         * The same key is used by saveResults and getSavedLocationResult, so both must keep using
         * it.
         */
        val KEY_LOCATION_UPDATES_RESULT = "location-update-result"

        /**
         * This channel id is shared by the channel created in init and the O builder, so the two
         * must match.
         */
        private val PRIMARY_CHANNEL = "default"

        /**
         * Fetches location results from [android.content.SharedPreferences].
         */
        fun getSavedLocationResult(context: Context): String? {
            // When nothing has been saved, the given default is returned.
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(KEY_LOCATION_UPDATES_RESULT, "")
        }
    }
}
