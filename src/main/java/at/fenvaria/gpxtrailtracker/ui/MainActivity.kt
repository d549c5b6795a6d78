package at.fenvaria.gpxtrailtracker.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import at.fenvaria.gpxtrailtracker.R
import at.fenvaria.gpxtrailtracker.utils.ImperialConverter
import com.google.android.gms.maps.MapsInitializer
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Hosts the navigation graph and the bottom navigation. It also acts as its own
 * ActionMode.Callback, picking the contextual bar's menu from whichActionMenu.
 */
class MainActivity : AppCompatActivity(), NavController.OnNavigatedListener, ActionMode.Callback {
    /**
     * Field which represents the action mode, aka the context action bar
     */
    lateinit var actionMode: ActionMode
    /**
     * Private field to check the action mode state
     */
    private var actionModeOn = false
    /**
     * Field to represent the current contextual action bar
     */
    var whichActionMenu: String? = null
    /**
     * Field to represent the unit converter
     */
    lateinit var converter: ImperialConverter
    /**
     * Firebase analytics field
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    val PERMISSIONS_REQUEST_ACCESS_LOCATION = 1

    /**
     * Standard on create method for initialising the UI and the navigation
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setTheme(R.style.AppTheme)
        converter = ImperialConverter(this)

        // setContentView must run first so this fragment exists. The cast throws if
        // my_nav_host_fragment is not a NavHostFragment.
        val navHostFragment: NavHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        navHostFragment.navController.addOnNavigatedListener(this)
        val navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Bottom navigation selections are routed through the same controller the listener above
        // observes.
        NavigationUI.setupWithNavController(navigation, navHostFragment.navController)

        if (!isPrivacyPolicyAccepted(PreferenceManager.getDefaultSharedPreferences(this))) {
            showPrivacyPolicy()
        }
    }

    /**
     * Initializes the Google Maps API for further maps
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume and uses the application context, so the initializer holds no
        // reference to this activity.
        MapsInitializer.initialize(this.applicationContext)
    }

    /**
     * Override specific methods for using the app bar and the navigation controller
     * @return always true
     */
    override fun onSupportNavigateUp(): Boolean {
        // The result of navigateUp is ignored; true is returned either way.
        findNavController(R.id.my_nav_host_fragment).navigateUp()
        return true
    }

    override fun onNavigated(controller: NavController, destination: NavDestination) {
    }

    /**
     * Shows the contextual action bar with the given menu.
     * @param whichMenu
     */
    fun showContextActionBar(whichMenu: String) {
        // This must be set before startSupportActionMode, because that call invokes
        // onCreateActionMode, which picks the menu from it.
        whichActionMenu = whichMenu
        // Throws if the action mode could not be started.
        actionMode = startSupportActionMode(this)!!
        actionModeOn = true
    }

    /**
     * Returns if the action mode is on
     */
    fun isActionModeOn(): Boolean {
        return actionModeOn
    }

    /**
     * Method which defines the action bar interaction
     * Switches back to the history list when home is pressed
     * @param item
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the home (up) button is handled. It shows the history list, hides the track view
        // and turns the up arrow off. The item is still passed on to super.
        when (item!!.itemId) {
            android.R.id.home ->{
                // Both views must be in the current layout, or the non-null declared types throw.
                val historyListView: ListView = findViewById(R.id.historyListView)
                val trackViewFragment: View = findViewById(R.id.trackViewFragment)
                historyListView.visibility = View.VISIBLE
                trackViewFragment.visibility = View.GONE
                toggleBackNavigation(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Toggles the back navigation for the action bar
     * @param toggleOn
     */
    fun toggleBackNavigation(toggleOn: Boolean){
        // Throws if the activity has no support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(toggleOn)
    }

    /**
     * Method to show the privacy policy of the app
     */
    private fun showPrivacyPolicy() {
        val intent = Intent(this, WebActivity::class.java)
        val extras = Bundle()
        extras.putString(WebActivity.PATH_KEY, "")
        extras.putBoolean(WebActivity.PRIVACY_POLICY, true)
        intent.putExtras(extras)
        this.startActivityForResult(intent, 5)
    }

    /**
     * Verifies if the privacy policy has been accepted
     * @param prefs
     */
    fun isPrivacyPolicyAccepted(prefs: SharedPreferences): Boolean {
        // Gives false when the preference has never been written.
        return prefs.getBoolean(this.getString(R.string.pref_privacy_policy_accepted_key), false)
    }

    /**
     * Creates the action bar-> meaning the context action bar
     * @param mode
     * @param menu
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // An unknown or null whichActionMenu leaves the menu empty, yet true is still returned, so
        // the bar is shown.
        when(whichActionMenu) {
            ACTIONBAR_ICON_DELETE -> {
                mode!!.menuInflater.inflate(R.menu.history_view_context_bar_menu, menu)
            }
            ACTIONBAR_ICON_SHARE ->{
                mode!!.menuInflater.inflate(R.menu.history_track_export_gpx_menu, menu)
            }

        }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        // Cleared when the bar closes; the next showContextActionBar sets them again.
        whichActionMenu = null
        actionModeOn = false
    }

    companion object {
        const val ACTIONBAR_ICON_DELETE = "icon_delete"
        const val ACTIONBAR_ICON_SHARE = "icon_share"
    }

    /**
     * Returns the current imperial converter, creating it if needed
     */
    fun getImperialConverter(): ImperialConverter{
        // Covers callers that run before onCreate has assigned converter.
        if (!this::converter.isInitialized) {
            converter = ImperialConverter(this)
        }
        return converter
    }

}
