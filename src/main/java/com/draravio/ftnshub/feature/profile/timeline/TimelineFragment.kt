/*
 * Shows the signed-in user's posts in a three-column grid, backed by TimelineViewModel.
 * onViewCreated binds observers to the view's lifecycle, and each onStart asks the view model to
 * reload the user and then the timeline. Results come back as LiveData updates: a post list
 * rebuilds the grid, errors and success messages show floating bars, and the progress flag
 * switches between the empty-state image and the grid.
 */
package com.draravio.ftnshub.feature.profile.timeline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.TimelineData
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import kotlinx.android.synthetic.main.fragment_gallery.view.*

class TimelineFragment : Fragment() {

    companion object {
        /**
         * Holds one shared instance for the process; getInstance creates it on the first call and
         * hands the same object back after that, so every caller gets the same fragment.
         */
        private var cachedInstance: TimelineFragment? = null

        @JvmStatic
        fun getInstance(): TimelineFragment {
            if (cachedInstance == null) {
                cachedInstance = TimelineFragment()
            }
            return cachedInstance as TimelineFragment
        }
    }

    // Looked up on each use (from onViewCreated on), so a cached instance shown again gets its new
    // one rather than the one cleared with its earlier lifetime.
    private val timelineViewModel
        get() = ViewModelProviders.of(this).get(TimelineViewModel::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the screen reloads the timeline and sets
        // inProgress to true again before the request.
        timelineViewModel.getUserFromDatabase()
    }

    private fun bindViewModel() {
        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed and
        // a reused instance does not pile up duplicates; the view!! calls below depend on this,
        // since callbacks arrive only while the view exists.
        timelineViewModel.timelineDetails.observe(viewLifecycleOwner, Observer { initViews(it) })
        timelineViewModel.error.observe(viewLifecycleOwner, Observer { context!!.showErrorFloatingCafebar(it) })
        // True while loading and also left true for an empty timeline, so the no-posts image
        // stands in for both states; false reveals the grid.
        timelineViewModel.inProgress.observe(viewLifecycleOwner, Observer {
            if (it) {
                view!!.noPostsImage.visible()
                view!!.timelineGridView.gone()
            } else {
                view!!.noPostsImage.gone()
                view!!.timelineGridView.visible()
            }
        })
        timelineViewModel.success.observe(viewLifecycleOwner, Observer {
            // Success carries a string resource id, which is resolved to text here.
            context!!.showSuccessFloatingCafebar(this.getString(it))
        })
    }

    private fun initViews(timelineDetails: List<TimelineData>?) {
        val gridView = view!!.timelineGridView
        // A new layout manager and adapter are set on every emission, replacing the previous list;
        // a null list gives an empty grid through the adapter's item count.
        gridView.layoutManager = GridLayoutManager(context, 3)
        gridView.adapter = TimelineGridAdapter(timelineDetails)
    }


}
