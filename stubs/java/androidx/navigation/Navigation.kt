// Stand-in for the navigation library's Activity.findNavController: a small working replacement (see README).
package androidx.navigation

import android.app.Activity
import android.support.v4.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

/** The NavController of the NavHostFragment with the given id. */
fun Activity.findNavController(viewId: Int): NavController =
        ((this as FragmentActivity).supportFragmentManager.findFragmentById(viewId) as NavHostFragment).navController
