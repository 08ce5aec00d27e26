/*
 * Shows an expert's media posts in a three-column grid, or an empty-state text when there is
 * nothing to show. After the view is created it reads the expert id from the arguments, gets an
 * ExpertDetailsViewModel scoped to the host activity, and observes its error and userTimeline
 * LiveData. Each emission switches visibility between the grid and the noPostsImage view, and a
 * non-empty timeline rebuilds the grid.
 */
package com.draravio.ftnshub.feature.expert.expertDetails.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.TimelineData
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsAdapter
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsViewModel
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertViewModelFactory
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible

class ExpertDetailsMediaFragment : Fragment() {

    /**
     * Set in onViewCreated from the "EXPERT_ID_KEY" argument, which must be present because of the
     * !!; bindViewModel has to run after this because the factory needs the id.
     */
    private lateinit var expertId: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_expert_details_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        expertId = arguments?.getString("EXPERT_ID_KEY")!!
        bindViewModel()
    }

    private fun bindViewModel() {
        // Scoping to the activity lets other fragments of the same activity share this ViewModel
        // instance, so the factory's expertId is only used when the model is first created.
        val expertViewModel = ViewModelProviders.of(activity!!, ExpertViewModelFactory(expertId)).get(ExpertDetailsViewModel::class.java)

        with(expertViewModel) {
            // An error whose text contains "No posts found" is treated as an empty timeline, not a
            // failure; any other message is shown as a floating bar.
            this.error.observe(this@ExpertDetailsMediaFragment, Observer{ errorMessage ->
                if (errorMessage.contains("No posts found")) {
                    requireView().findViewById<RecyclerView>(R.id.expert_details_grid_view).gone()
                    requireView().findViewById<TextView>(R.id.noPostsImage).visible()
                } else {
                    context!!.showErrorFloatingCafebar(errorMessage)
                }
            })

            userTimeline.observe(this@ExpertDetailsMediaFragment, Observer { posts ->
                if (posts.isNotEmpty()) {
                    fillMedia(posts)
                } else {
                    // An empty list gets the same empty state as the "No posts found" error.
                    requireView().findViewById<RecyclerView>(R.id.expert_details_grid_view).gone()
                    requireView().findViewById<TextView>(R.id.noPostsImage).visible()
                }
            })
        }
    }

    private fun fillMedia(posts: List<TimelineData>) {
        requireView().findViewById<RecyclerView>(R.id.expert_details_grid_view).apply {
            visibility = View.VISIBLE
            // A new layout manager and adapter are built on each call, so every timeline emission
            // replaces the whole grid.
            layoutManager = GridLayoutManager(this@ExpertDetailsMediaFragment.context, 3)
            adapter = ExpertDetailsAdapter(posts)
        }
        requireView().findViewById<TextView>(R.id.noPostsImage).gone()

    }
}
