/*
 * Lists the saved tracks read through FileHelper and lets the user either open one as a map or
 * pick several for deletion. A tap replaces the list with a HistoryMapFragment in the container,
 * and the options menu then offers GPX export through that fragment. A long press asks
 * MainActivity for a delete context bar and swaps the tap listener so taps toggle rows. The
 * ListView's modal choice callbacks keep selectedItemCount and the adapter's selection in step.
 * resetItemClickListener restores tap-to-open after a delete, when the action mode ends and on
 * pause.
 */
package at.fenvaria.gpxtrailtracker.ui

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import at.fenvaria.gpxtrailtracker.R
import at.fenvaria.gpxtrailtracker.utils.FileHelper
import at.fenvaria.gpxtrailtracker.utils.HistoryListSelectionAdapter

import java.util.Date

/**
 * Shows the saved tracks newest first, the reverse of Track's natural order, and opens a track's
 * map in the container on tap. A long press starts a contextual bar for deleting several tracks.
 */
class TracksFragment : Fragment(), AbsListView.MultiChoiceModeListener  {

    lateinit var fileHelper: FileHelper
    lateinit var listView: ListView
    lateinit var listForDate: Date
    /**
     * Null until a track is tapped; export does nothing while it is null.
     */
    var activeMapFragment: HistoryMapFragment? = null
    lateinit var optionsMenu: Menu
    lateinit var actionMode: ActionMode
    /**
     * Drives only the action mode title; reset to 0 on delete, on pause and when the action mode
     * ends.
     */
    var selectedItemCount: Int = 0
    lateinit var fragmentContainer: LinearLayout
    lateinit var adapter: HistoryListSelectionAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.tracks_fragment, container, false)
        fileHelper = FileHelper(context!!)
        setHasOptionsMenu(true)

        val tracks = fileHelper.readTracks()
        listView = view.findViewById(R.id.historyListView)
        fragmentContainer = view.findViewById(R.id.historyMapFragmentContainer)
        // Sorting a mutable copy in place gives the adapter its own list, so later reassignment of
        // adapter.tracks does not touch the FileHelper result.
        adapter = HistoryListSelectionAdapter(context!!, R.layout.history_track_view_holder, tracks.toMutableList().apply { sortDescending() })

        listView.adapter = adapter
        listView.setMultiChoiceModeListener(this)
        // In modal multiple-choice mode the ListView starts an action mode when a row is checked
        // and reports each change to this fragment's MultiChoiceModeListener callbacks.
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE_MODAL

        listView.setOnItemLongClickListener(AdapterView.OnItemLongClickListener { adapterView, view, position, l ->
            if (!(activity as MainActivity).isActionModeOn()) {
                (activity as MainActivity).showContextActionBar(MainActivity.ACTIONBAR_ICON_DELETE)

                // while the context bar is shown, a click toggles the selection
                listView.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, l ->
                    listView.setItemChecked(position, !adapter.isSelected(position))
                    listView.invalidateViews()
                }
            }

            // setItemChecked fires onItemCheckedStateChanged, which updates the counter and the
            // adapter. invalidateViews redraws the rows so the new selection shows.
            listView.setItemChecked(position, !adapter.isSelected(position))
            listView.invalidateViews()

            return@OnItemLongClickListener false
        })

        // Installs the default behaviour of opening a track's map on tap.
        resetItemClickListener()

        return view
    }

    private fun resetItemClickListener() {
        // Clearing first drops the toggle listener that a long press may have installed.
        listView.onItemClickListener = null
        listView.onItemClickListener = AdapterView.OnItemClickListener { _listView, _itemView, position, id ->
            activeMapFragment = HistoryMapFragment.newInstance(
                    adapter.tracks[position].filename
            )
            // The list is hidden and the container shown, so the map takes the list's place until
            // the view is rebuilt.
            listView.visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.historyMapFragmentContainer).visibility = View.VISIBLE
            fragmentManager!!
                .beginTransaction()
                .replace(R.id.historyMapFragmentContainer, activeMapFragment!!)
                .commit()
            // Invalidating the menu reruns onCreateOptionsMenu and onPrepareOptionsMenu, which
            // make the export item visible.
            setMenuVisibility(true)
            ActivityCompat.invalidateOptionsMenu(activity!!)
            (activity as MainActivity).toggleBackNavigation(true)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        val exportTrackItem = menu?.findItem(R.id.item_export_gpx)
        exportTrackItem?.apply { isVisible = true }
        // The menu is stored here, and on each later preparation of the menu.
        optionsMenu = menu!!
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(
            R.menu.history_track_export_gpx_menu,
            menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId) {
            R.id.item_export_gpx -> {
                // Export works only after a map has been opened.
                if (activeMapFragment != null) {
                    activeMapFragment!!.startShareAction()
                }
            }
            android.R.id.home -> {
                setMenuVisibility(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The menu stays hidden while only the list is shown. Opening a track turns it back on.
        setMenuVisibility(false)
        ActivityCompat.invalidateOptionsMenu(activity!!)
    }

    override fun onPause() {
        resetItemClickListener()
        selectedItemCount = 0
        // The adapter is set in onCreateView, and actionMode only after the first contextual bar,
        // so both need an initialization check.
        if (this::adapter.isInitialized)
            adapter.clearSelection()
        if (this::actionMode.isInitialized)
            actionMode.finish()
        super.onPause()
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.item_delete -> {

                // Files are deleted by name without changing adapter.tracks during the loop, so
                // every index stays valid. For example, with rows 0 and 2 selected, both names are
                // read from the old list.
                for (i in 0 until adapter.tracks.size) {
                    if(adapter.isSelected(i)) { // remove the checked items
                        fileHelper.deleteFilesByFilename(adapter.tracks[i].filename)
                    }
                }

                adapter.selection_mode = false
                resetItemClickListener()
                // Reread from disk so deleted tracks drop out of the list, newest first as before.
                adapter.tracks = fileHelper.readTracks().sortedDescending()
                selectedItemCount = 0
                adapter.clearSelection()
                adapter.notifyDataSetChanged()
                // Finishing the mode calls onDestroyActionMode, which resets the listener, counter
                // and selection a second time.
                mode!!.finish()
            }
        }

        return false
    }

    override fun onItemCheckedStateChanged(mode: ActionMode?, position: Int, id: Long, checked: Boolean) {
        // Checking two rows and then unchecking one gives the title "1 selected".
        if(checked)   //Get number of checked items and increment or decrement
        {
            selectedItemCount++
            adapter.setSelected(position, checked)
        }
        else
        {
            selectedItemCount--
            adapter.removeSelection(position)
        }
        val selected = "$selectedItemCount selected"
        mode!!.title = selected
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        activity!!.menuInflater.inflate(R.menu.history_view_context_bar_menu, menu)
        // Kept so that onPause can close the bar.
        actionMode = mode!!
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // False reports that the menu was not changed.
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        resetItemClickListener()
        selectedItemCount = 0
        adapter.clearSelection()
    }

}
