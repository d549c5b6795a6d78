// Stand-in for the navigation library's NavHostFragment: a small working replacement (see README).
package androidx.navigation.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.NavController
import androidx.navigation.R

/**
 * Reads its graph from app:navGraph and shows the graph's destinations in its child fragment
 * manager, in a container that carries this fragment's own id.
 */
class NavHostFragment : Fragment() {

    private var graphId = 0
    lateinit var navController: NavController
        private set

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        val a = context.obtainStyledAttributes(attrs, R.styleable.NavHostFragment)
        graphId = a.getResourceId(R.styleable.NavHostFragment_navGraph, 0)
        a.recycle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navController = NavController(requireContext(), childFragmentManager, id)
        // The saved state is ignored here, unlike the library's NavHostFragment, which restores
        // its controller's back stack from it.
        if (graphId != 0) navController.setGraph(graphId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = this@NavHostFragment.id }
    }
}
