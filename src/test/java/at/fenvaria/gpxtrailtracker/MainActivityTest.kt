/*
 * Drives MainActivity under Robolectric with the privacy policy already marked accepted, so the
 * first start shows the app instead of the policy page. It checks bottom navigation between the
 * tracks list and the settings, list rows in imperial and metric units, the intents the settings
 * rows start, and the contextual action bars with their menus. Each test starts its own activity
 * through startAndTap, which also fills the navigation field the asserts use.
 */
package at.fenvaria.gpxtrailtracker

import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.preference.ListPreference
import android.support.v7.view.ActionMode
import android.view.View
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import at.fenvaria.gpxtrailtracker.interfaces.ActionBarCallback
import at.fenvaria.gpxtrailtracker.ui.MainActivity
import at.fenvaria.gpxtrailtracker.ui.SettingsFragment
import at.fenvaria.gpxtrailtracker.ui.TracksFragment
import at.fenvaria.gpxtrailtracker.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private lateinit var navigation: BottomNavigationView

    @Before
    fun start() {
        // Without this flag, the launch would open the policy activity first, as PrivacyPolicyTest
        // shows.
        acceptPrivacyPolicy()
    }

    /**
     * Starts the app and taps one bottom navigation item if given. With null, only the start
     * destination is shown.
     */
    private fun startAndTap(itemId: Int? = null) {
        activity = startApp()
        navigation = activity.findViewById(R.id.bottomNavigation)
        if (itemId != null) {
            navigation.findViewById<View>(itemId).performClick()
            // Fragment transactions are committed asynchronously, so the looper is drained before
            // the shown fragment is read.
            idle()
        }
    }

    @Test
    fun startsOnTracksAndSwitchesWithTheBottomNavigation() {
        startAndTap()
        assertTrue(activity.supportActionBar!!.isShowing)
        assertTrue(shownFragment(activity) is TracksFragment)
        assertEquals(R.id.tracksFragment, navigation.selectedItemId)

        navigation.findViewById<View>(R.id.settingsFragment).performClick()
        idle()
        assertTrue(shownFragment(activity) is SettingsFragment)
        assertEquals(R.id.settingsFragment, navigation.selectedItemId)

        // Navigating up from settings pops back to the tracks list, and the bottom bar's selected
        // item is expected to follow.
        activity.onSupportNavigateUp()
        idle()
        assertTrue(shownFragment(activity) is TracksFragment)
        assertEquals(R.id.tracksFragment, navigation.selectedItemId)
    }

    /**
     * Gets the row's view straight from the adapter, so no layout pass is needed. Returns the
     * date, distance, duration and speed texts in that order.
     */
    private fun row(list: ListView, position: Int): List<String> {
        val row = list.adapter.getView(position, null, list)
        return listOf(R.id.history_list_cell_date, R.id.distanceTextView, R.id.durationTextView, R.id.speedTextView)
                .map { row.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun listsTracksNewestFirstInTheChosenUnits() {
        // Distances are in metres and speeds in metres per second, overriding saveTrack's defaults
        // so each row differs.
        saveTrack("20261201083000", listOf(47.0 to 15.0, 47.1 to 15.1), 12345.0, 5.0, "01:02:03")
        saveTrack("20261203143000", listOf(47.0 to 15.0, 47.1 to 15.1), 2000.0, 2.5, "00:20:00")
        // automatic: the test locale is en-US, so miles
        startAndTap()
        var list = activity.findViewById<ListView>(R.id.historyListView)
        // The track from 3 December comes first. 2000 m is 1.24 mi, shown as 1.2 mi, and 2.5 m/s
        // is 5.6 mph, rounded to 6.
        assertEquals(listOf("03.12", "1.2 mi", "00:20:00", "6 mph"), row(list, 0))
        // 12345 m is 7.67 mi, shown with one decimal as 7.7. 5 m/s is 11.2 mph, shown whole as 11.
        // The date shows only day and month.
        assertEquals(listOf("01.12", "7.7 mi", "01:02:03", "11 mph"), row(list, 1))

        navigation.findViewById<View>(R.id.settingsFragment).performClick()
        idle()
        val settings = shownFragment(activity) as SettingsFragment
        (settings.findPreference(app.getString(R.string.pref_measurement_key)) as ListPreference).value = "metric"
        navigation.findViewById<View>(R.id.tracksFragment).performClick()
        idle()
        list = activity.findViewById(R.id.historyListView)
        // In metric, 12345 m is 12.3 km, and 5 m/s times 3.6 is 18 km/h.
        assertEquals(listOf("01.12", "12.3 km", "01:02:03", "18 km/h"), row(list, 1))
    }

    @Test
    fun settingsOpenThePolicyTheStoreAndTheMailChooser() {
        startAndTap(R.id.settingsFragment)
        val settings = shownFragment(activity) as SettingsFragment
        // Clicks a preference by its key resource and returns the activity that click started, or
        // null if none was started.
        fun click(key: Int): Intent? {
            settings.findPreference(app.getString(key)).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals("Trail Tracker 1.0.1", settings.findPreference(app.getString(R.string.pref_trail_tracker_info_key)).title)
        // A seek bar progress of 5 must show the summary 15. This one pair is all the test fixes
        // about the mapping.
        settings.onProgressChanged(SeekBar(activity), 5, true)
        assertEquals("15", settings.findPreference(app.getString(R.string.pref_gps_filter_key)).summary)

        val policy = click(R.string.pref_privacy_policy_key)!!
        assertEquals(WebActivity::class.java.name, policy.component!!.className)
        assertTrue(policy.getBooleanExtra(WebActivity.PRIVACY_POLICY, false))

        // By default Robolectric does not check whether any activity can handle an intent, so the
        // market URI itself is what gets started.
        assertEquals(Uri.parse("market://details?id=at.fenvaria.gpxtrailtracker"), click(R.string.pref_rate_in_app_store_key)!!.data)
        // without a store app the web page opens instead
        val web = "http://play.google.com/store/apps/details?id=at.fenvaria.gpxtrailtracker"
        // With checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The market URI therefore fails, and only the web URL
        // registered next can be opened.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
                android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "web"; name = "Browser" } })
        assertEquals(web, click(R.string.pref_rate_in_app_store_key)!!.dataString)
        // Checking is turned off again so the mail chooser below needs no registered activity.
        shadowOf(app).checkActivities(false)

        val chooser = click(R.string.pref_contact_key)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@example.com", mail.dataString!!.substringBefore('?'))
        // The spaces and the colon in the subject arrive percent-encoded in the mailto query.
        assertTrue(mail.dataString!!.contains("subject=Trail%20Tracker%20feedback%20from%3A"))
    }

    @Test
    fun contextualBarsShowTheirMenus() {
        startAndTap()
        assertFalse(activity.isActionModeOn())
        // The share bar's menu holds the export item but not delete.
        activity.showContextActionBar(MainActivity.ACTIONBAR_ICON_SHARE)
        assertTrue(activity.isActionModeOn())
        assertNotNull(activity.actionMode.menu.findItem(R.id.item_export_gpx))
        assertNull(activity.actionMode.menu.findItem(R.id.item_delete))
        activity.actionMode.finish()
        // Finishing the mode clears whichActionMenu and turns action mode off.
        assertNull(activity.whichActionMenu)
        assertFalse(activity.isActionModeOn())

        activity.showContextActionBar(MainActivity.ACTIONBAR_ICON_DELETE)
        assertNotNull(activity.actionMode.menu.findItem(R.id.item_delete))
        activity.actionMode.finish()

        // ActionBarCallback's defaults: the history context menu, clicks left unhandled
        val mode: ActionMode = activity.startSupportActionMode(object : ActionBarCallback {})!!
        assertNotNull(mode.menu.findItem(R.id.item_delete))
        // performIdentifierAction returns false because the default click handler does not consume
        // the item.
        assertFalse(mode.menu.performIdentifierAction(R.id.item_delete, 0))
    }
}
