/*
 * Shows the tips that belong to the expert profile held by the host activity. The activity-scoped
 * ExpertDetailsViewModel supplies the profile. Each time it emits, every tip is attributed to that
 * expert and the list is rebuilt. A fragment-scoped TipsViewModel serves as the adapter's action
 * delegate. It reports errors, vote failures, loading progress and navigation requests, which this
 * fragment turns into error messages, shimmer state and new screens. A tip change signalled
 * through StateChangesManager refetches the profile, which then flows back through the same
 * profile observer.
 */
package com.draravio.ftnshub.feature.expert.expertDetails.tips

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.ExpertProfile
import com.draravio.ftnshub.data.models.NewUser
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsViewModel
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.tips.TipsViewModel
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.utils.StateChangesManager
import com.facebook.shimmer.ShimmerFrameLayout

class ExpertDetailsTipsFragment : Fragment() {
    companion object {
        const val EXPERT_ID_KEY = "EXPERT_ID_KEY"
    }

    /**
     * Shared with the host activity because it is obtained from the activity scope in
     * bindViewModel.
     */
    private lateinit var viewModel: ExpertDetailsViewModel
    /**
     * Holds the last emitted profile and is assigned only inside the profile observer.
     */
    private lateinit var profile: ExpertProfile
    /**
     * Replaced on every non-empty profile emission, so vote-error updates reach whichever adapter
     * is current.
     */
    private lateinit var tipsAdapter: TipsRecyclerAdapter

    /**
     * Scoped to this fragment and created lazily; it is first touched in bindViewModel.
     */
    private val tipsViewModel: TipsViewModel by lazy { ViewModelProviders.of(this).get(TipsViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_expert_details_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are attached before the load below, so the progress and errors it produces are
        // delivered to this view.
        bindViewModel()

        tipsViewModel.getUserFromDatabase()
    }


    /*************************
     * Binding
     *************************/

    private fun bindViewModel() {
        // Scoping to the activity returns the same instance the activity uses, so the profile
        // loaded there is observed here.
        viewModel = ViewModelProviders.of(activity!!).get(ExpertDetailsViewModel::class.java)
        viewModel.profile.observe(viewLifecycleOwner, Observer { profile ->
            this.profile = profile
            // Every tip is given a NewUser built from the profile owner's fields, with two empty
            // lists, so all tips are attributed to this expert.
            this.profile.tips.forEach {
                it.user = NewUser(
                    profile.id, profile.fullname,
                    profile.image, profile.imageUrl,
                    profile.socialType, profile.type,
                    arrayListOf(), arrayListOf()
                )
            }
            fillTipsList(this.profile.tips)
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { showErrorFloatingCafebar(context!!, it) })

        tipsViewModel.error.observe(viewLifecycleOwner, Observer { showErrorFloatingCafebar(context!!, it) })
        // The emitted value is a tip id, and only that row is rebound.
        tipsViewModel.voteError.observe(viewLifecycleOwner, Observer { tipsAdapter.updateTipView(it) })
        tipsViewModel.inProgress.observe(viewLifecycleOwner, Observer {
            // The same shimmer view is shown and animated while in progress, and stopped and
            // hidden otherwise.
            if (it) requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView)
                .startShimmer() else requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).stopShimmer()
            if (it) requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).visible()
            else requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).gone()

        })
        tipsViewModel.mediaViewing.observe(viewLifecycleOwner, Observer {
            // The emitted pair's first and second values are passed straight to the media screen's
            // intent factory.
            startActivity(MediaViewingActivity.getIntent(context!!, it.first, it.second))
        })
        tipsViewModel.openProfileScreen.observe(viewLifecycleOwner, Observer {
            // Opens another expert details screen with an ExpertBundle built from the emitted
            // value under the "EXPERT_BUNDLE" key.
            val intent = Intent(context!!, ExpertDetailsActivity::class.java)
            intent.putExtra("EXPERT_BUNDLE", ExpertBundle(it))
            startActivity(intent)
        })
        StateChangesManager.tipChangeState.observe(viewLifecycleOwner, Observer {
            // The refetched profile re-enters the profile observer above and rebuilds the list.
            viewModel.getExpertProfile()
        })
    }


    /*************************
     * Fill views and lists
     *************************/

    private fun fillTipsList(tipsContent: List<TipsContent>) {
        // An empty list hides the RecyclerView and shows the no-tips label. A non-empty list does
        // the reverse.
        if (tipsContent.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.tipsList).visible()
            requireView().findViewById<TextView>(R.id.noUserTipsLabel).gone()
            with(requireView().findViewById<RecyclerView>(R.id.tipsList)) {
                // A new layout manager and adapter are set on every call, so a refresh replaces
                // the whole list.
                layoutManager = LinearLayoutManager(this@ExpertDetailsTipsFragment.context)
                // Author info is turned off because every tip belongs to the shown expert. The
                // fragment's TipsViewModel handles tip actions.
                tipsAdapter = TipsRecyclerAdapter(
                    tipsContent, tipsViewModel, false,
                    viewModel.user.id
                )
                adapter = tipsAdapter
                isNestedScrollingEnabled = false
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.tipsList).gone()
            requireView().findViewById<TextView>(R.id.noUserTipsLabel).visible()
        }
    }

}
