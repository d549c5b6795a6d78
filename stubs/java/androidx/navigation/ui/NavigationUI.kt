// Stand-in for the navigation library's NavigationUI: a small working replacement (see README).
package androidx.navigation.ui

import android.support.design.widget.BottomNavigationView
import androidx.navigation.NavController
import androidx.navigation.NavDestination

object NavigationUI {
    /**
     * A tap on an item shows the destination with the item's id; each navigation checks the item
     * of the destination shown.
     */
    fun setupWithNavController(bottomNavigationView: BottomNavigationView, navController: NavController) {
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            navController.navigate(item.itemId)
            true
        }
        navController.addOnNavigatedListener(object : NavController.OnNavigatedListener {
            override fun onNavigated(controller: NavController, destination: NavDestination) {
                bottomNavigationView.menu.findItem(destination.id)?.isChecked = true
            }
        })
    }
}
