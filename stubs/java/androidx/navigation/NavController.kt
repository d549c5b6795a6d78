// Stand-in for the navigation library's NavController: a small working replacement (see README).
package androidx.navigation

import android.content.Context
import android.content.res.XmlResourceParser
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * Reads a graph from res/xml, shows its destinations' fragments in one container of the given
 * fragment manager and keeps the back stack of destinations.
 */
class NavController(private val context: Context, private val fragmentManager: FragmentManager,
                    private val containerId: Int) {

    interface OnNavigatedListener {
        fun onNavigated(controller: NavController, destination: NavDestination)
    }

    private val destinations = LinkedHashMap<Int, NavDestination>()
    private val backStack = ArrayList<NavDestination>()
    private val listeners = ArrayList<OnNavigatedListener>()

    /** Reads the graph's destinations and shows its start destination. */
    fun setGraph(graphResId: Int) {
        val parser = context.resources.getXml(graphResId)
        var startDestination = 0
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.eventType != XmlResourceParser.START_TAG) continue
            if (parser.name == "navigation") {
                val a = context.resources.obtainAttributes(parser, R.styleable.NavGraph)
                startDestination = a.getResourceId(R.styleable.NavGraph_startDestination, 0)
                a.recycle()
            } else {
                // android:name and android:id, sorted by their attribute ids as obtainAttributes wants
                val a = context.resources.obtainAttributes(parser, intArrayOf(android.R.attr.name, android.R.attr.id))
                val destination = NavDestination(a.getResourceId(1, 0), a.getString(0)!!)
                destinations[destination.id] = destination
                a.recycle()
            }
        }
        parser.close()
        backStack.clear()
        navigate(startDestination)
    }

    /**
     * Shows the destination above the start destination, as a bottom navigation does: the back
     * stack is the start destination, then the new one.
     */
    fun navigate(resId: Int) {
        val destination = destinations[resId]
                ?: throw IllegalArgumentException("no destination " + context.resources.getResourceName(resId))
        // Unlike the navigation library, whose navigate(resId) without options pushes the
        // destination onto the back stack, this stub first drops everything above the start
        // destination. The stack therefore never holds more than two entries.
        while (backStack.size > 1) backStack.removeAt(backStack.size - 1)
        if (backStack.isEmpty() || backStack[0].id != resId) backStack.add(destination)
        show(destination)
    }

    /** Pops the back stack; false when only the start destination is left. */
    fun navigateUp(): Boolean {
        if (backStack.size <= 1) return false
        backStack.removeAt(backStack.size - 1)
        show(backStack.last())
        return true
    }

    fun addOnNavigatedListener(listener: OnNavigatedListener) {
        listeners.add(listener)
        backStack.lastOrNull()?.let { listener.onNavigated(this, it) }
    }

    private fun show(destination: NavDestination) {
        val fragment = Fragment.instantiate(context, destination.className)
        fragmentManager.beginTransaction().replace(containerId, fragment).commit()
        for (listener in ArrayList(listeners)) listener.onNavigated(this, destination)
    }
}
