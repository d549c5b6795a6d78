/*
 * Handles broadcasts that carry location updates: for the matching action it extracts the
 * LocationResult, passes its locations to LocationResultHelper to save them and show a
 * notification, then logs the saved result. Intents that are null, carry another action or hold no
 * result are ignored.
 */
package at.fenvaria.gpxtrailtracker.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import at.fenvaria.gpxtrailtracker.utils.LocationResultHelper
import com.google.android.gms.location.LocationResult

class LocationUpdatesBroadcastReceiver : BroadcastReceiver(){

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            if (ACTION_PROCESS_UPDATES == action) {
                // extractResult gives null when the intent holds no location result.
                val result = LocationResult.extractResult(intent)
                if (result != null) {
                    val locations = result.locations
                    val locationResultHelper = LocationResultHelper(context, locations)
                    // Save the location data.
                    locationResultHelper.saveResults()
                    // Show notification with the location data.
                    locationResultHelper.showNotification()

                    Log.i(TAG, LocationResultHelper.getSavedLocationResult(context))
                }
            }
        }
    }

    companion object {
        private val TAG = "LUBroadcastReceiver"
        /**
         * A broadcast must carry exactly this action string to be processed.
         */
        internal val  ACTION_PROCESS_UPDATES = "com.google.android.gms.location.sample" + ".backgroundlocationupdates.action.PROCESS_UPDATES"
    }

}
