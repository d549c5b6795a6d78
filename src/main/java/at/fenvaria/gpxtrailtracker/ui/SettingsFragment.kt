/*
 * Builds the settings screen from a preference XML resource and sends clicks on the privacy
 * policy, rating and contact preferences through one handler, which opens the web view, the store
 * or an email chooser. It hides the GPX export menu item and, as a SeekBar listener, shows a
 * summed summary during a drag and saves the raw progress when the drag ends.
 */
package at.fenvaria.gpxtrailtracker.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.SeekBarPreference
import android.net.Uri
import android.view.Menu
import android.widget.SeekBar
import at.fenvaria.gpxtrailtracker.R

class SettingsFragment : PreferenceFragmentCompat(), SeekBar.OnSeekBarChangeListener,
    Preference.OnPreferenceClickListener{

    companion object {
        fun newInstance(): SettingsFragment = SettingsFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_screen_layout, rootKey)
        // Listeners are attached here, after setPreferencesFromResource, because findPreference
        // finds nothing before the XML is inflated.
        initListeners()
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // menu!! throws if the menu is null, while the safe call on the found item covers menus
        // that lack the export entry.
        val shareGpx = menu!!.findItem(R.id.item_export_gpx)
        shareGpx?.apply { isVisible = false }
    }

    override fun onResume() {
        // Set before super.onResume so the fragment takes part in options-menu callbacks such as
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true)
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun initListeners() {
        findPreference(getString(R.string.pref_restore_purchases_key))
        // These lookups are typed non-null, so a key missing from the XML fails here with an
        // exception rather than later.
        val privacyPolicy: Preference = findPreference(getString(R.string.pref_privacy_policy_key))
        val rateAppPref: Preference = findPreference(getString(R.string.pref_rate_in_app_store_key))
        val contactPreference: Preference = findPreference(getString(R.string.pref_contact_key))

        val trailTrackerInfo = findPreference(getString(R.string.pref_trail_tracker_info_key))
        trailTrackerInfo.setTitle("Trail Tracker " + "1.0.1")

        privacyPolicy.onPreferenceClickListener = this
        rateAppPref.onPreferenceClickListener = this
        contactPreference.onPreferenceClickListener = this

    }

    //Click is defined via onPreference Click
    override fun onPreferenceClick(pref: Preference?): Boolean {
        // Returns true for the three handled keys; a null pref or any other key returns false and
        // leaves the click to default handling.
        if (pref != null) {
            val key = pref.key

            if (key == getString(R.string.pref_privacy_policy_key)) {
                val intent = Intent(context!!, WebActivity::class.java)
                val extras = Bundle()
                extras.putString(WebActivity.PATH_KEY, "")
                extras.putBoolean(WebActivity.PRIVACY_POLICY, true)
                intent.putExtras(extras)
                context!!.startActivity(intent)

                return true

            } else if (key == getString(R.string.pref_rate_in_app_store_key)) {
                redirectToStore()
                return true
            } else if (key == getString(R.string.pref_contact_key)) {
                composeFeedbackEmail()
                return true
            }
        }
        return false
    }

    /**
     * Redirect the user to play store so he can rate the app
     * It uses a check if a specific handler is included
     */
    private fun redirectToStore() {
        val uri = Uri.parse("market://details?id=" + context!!.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        // If no installed app handles the market: scheme, the same package id is opened as a web
        // URL instead.
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            //Use www as a fallback
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context!!.packageName)))
        }
    }

    /**
     * Composes the feedback email which the user can send to the developer of the app
     */
    private fun composeFeedbackEmail() {
        // Only the subject is percent-encoded, so spaces in the manufacturer and version text
        // survive inside the mailto URI.
        val uriText = "mailto:" + getString(R.string.feedback_address) +
                "?subject=" + Uri.encode(getString(R.string.feedback_email_subject) + " from: " + Build.MANUFACTURER +
                " with android version: " + Build.VERSION.RELEASE  + " ")
        val uri = Uri.parse(uriText)

        // ACTION_SENDTO with a mailto: URI limits handlers to email apps, and the chooser lets the
        // user pick one.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = uri
        startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_choose_email)))
    }

    /**
     * Updates the summary of the seekbar preference.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == null) {
            throw NullPointerException()
        } else {
            val seekBarPreference = findPreference(getString(R.string.pref_gps_filter_key)) as SeekBarPreference
            // The summary shows the preference's current value plus the new progress, e.g. value
            // 10 and progress 5 gives "15".
            val sum = seekBarPreference.value + progress
            seekBarPreference.setSummary(sum.toString())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        //ignore
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        val editor = prefs.edit()
        val progressKey = getString(R.string.pref_gps_filter_key)
        // Stores the raw progress under the same key; seekBar!! throws on null, and apply writes
        // asynchronously.
        editor.putInt(progressKey, seekBar!!.progress).apply()
    }

}
