package at.fenvaria.gpxtrailtracker.utils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Utility class for requesting location updates.
 */
class LocationRequestHelper {

    companion object {
        /**
         * Returns true if requesting location updates, otherwise returns false.
         *
         * @param context The [Context].
         */
        fun getRequesting(context: Context): Boolean {
            // Defaults to false when nothing has been stored, so a fresh install reads as not
            // requesting updates.
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_LOCATION_UPDATES_REQUESTED, false)
        }

        /**
         * Stores the location updates state in SharedPreferences.
         * @param value The location updates state.
         */
        fun setRequesting(context: Context, value: Boolean) {
            // apply() writes to disk in the background, but the in-memory value changes at once,
            // so a following getRequesting already sees it.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(KEY_LOCATION_UPDATES_REQUESTED, value)
                    .apply()
        }

        const val KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested"
    }
}
