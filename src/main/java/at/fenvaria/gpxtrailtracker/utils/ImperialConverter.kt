/*
 * Decides between metric and imperial units from the stored measurement preference, which init
 * reads once into measurementSystem. isMetric maps "metric" and "imperial" directly. "automatic"
 * treats the default locale countries LR, MM and US as imperial, and any other stored value counts
 * as metric.
 */
package at.fenvaria.gpxtrailtracker.utils

import android.content.Context
import android.preference.PreferenceManager

import at.fenvaria.gpxtrailtracker.R

import java.util.Locale

class ImperialConverter(val context: Context) {

    var measurementSystem = "automatic"

    init {
        readMeasurementSystem()
    }

    fun readMeasurementSystem() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // The default "automatic" is used when the preference has never been set.
        measurementSystem = sharedPref.getString(context.getString(R.string.pref_measurement_key),
                "automatic")!!
    }

    /**
     * Being a lambda, it reads measurementSystem at call time, so calling readMeasurementSystem
     * again changes later results.
     */
    var isMetric: () -> Boolean = {
        when (measurementSystem) {
            "metric" -> true
            "imperial" -> false
            "automatic" -> {
                // Automatic
                with(Locale.getDefault().country) {
                    when {
                        equals("LR") -> false
                        equals("MM") -> false
                        equals("US") -> false
                        else -> true
                    }
                }
            }
            else -> true
        }
    }

    companion object {
        const val KM_TO_MILE = 0.621371

        /**
         * Example: 10 km returns 6.21371 miles.
         */
        fun convertKmToMiles(km_value:Double): Double {
            return km_value * KM_TO_MILE
        }
    }
}
