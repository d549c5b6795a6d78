// Stand-in for the navigation library's NavDestination: a small working replacement (see README).
package androidx.navigation

/**
 * One destination of a navigation graph: the fragment class shown under the destination's id.
 */
class NavDestination(val id: Int, val className: String)
