/*
 * Supplies default ActionMode callbacks: creating the mode inflates the history delete context
 * menu, while prepare and item clicks return false, so the menu is not refreshed and no item
 * counts as handled.
 */
package at.fenvaria.gpxtrailtracker.interfaces

import android.support.v7.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import at.fenvaria.gpxtrailtracker.R

interface ActionBarCallback: ActionMode.Callback {
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode!!.menuInflater.inflate(R.menu.history_view_context_bar_menu, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }
}
