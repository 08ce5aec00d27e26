/*
 * Shows a horizontally cycling pager of experts, one child NewExpertFragment per expert, filled
 * page by page from an activity-scoped ExpertViewModel. onViewCreated builds a fresh pager adapter
 * and then observes the view model. A null experts value triggers a request for the current page,
 * and each non-null value appends that page's fragments and requests the next one until totalPages
 * is reached. onDestroyView rewinds pageNumber and nulls the experts value, so a recreated view
 * starts again at page 1. The view model also drives the progress bar and hides the intro
 * animation group, and a companion field keeps one shared fragment instance.
 */
package com.draravio.ftnshub.feature.expert

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager


class ExpertFragment : Fragment() {
    private lateinit var viewModel: ExpertViewModel
    private lateinit var pagerAdapter: ExpertPagerAdapter
    /**
     * Last page requested; it starts at 1 and advances by one for each loaded page.
     */
    private var pageNumber = 1
    private lateinit var notificationsDelegate: HomeFragment.ActivityNotificationsDelegate

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_expert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (SharedPref.hasViewedAnimation().not()) {
            val group = requireView().findViewById<Group>(R.id.group_lottie_animation)
            group.visible()
        }
        // A new adapter on each view creation starts with no fragments, which matches the reset
        // done in onDestroyView.
        pagerAdapter = ExpertPagerAdapter(childFragmentManager)
        bindViewModel()

        initViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onStart calls getBadgesCount on this lateinit field, so the hosting activity must
        // implement ActivityNotificationsDelegate.
        if (context is HomeFragment.ActivityNotificationsDelegate) {
            notificationsDelegate = context
        }
    }

    override fun onStart() {
        super.onStart()
        notificationsDelegate.getBadgesCount()
    }

    private fun initViews() {
        val viewPager = requireView().findViewById<HorizontalInfiniteCycleViewPager>(R.id.infiniteCycleViewPager)
        viewPager.adapter = pagerAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset the page number and clear the list when the view is destroyed
        pageNumber = 1
        // A null value makes the observer request page 1 again once a new view observes experts.
        viewModel.experts.value = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the cache only if it holds this fragment, so getInstance then builds a new one.
        if (instanse == this) instanse = null
    }

    private fun bindViewModel() {
        // Scoped to the activity, so the view model and its experts data outlive this fragment's
        // view.
        viewModel = ViewModelProviders.of(activity!!).get(ExpertViewModel::class.java)
        viewModel.experts.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                viewModel.getExperts(pageNumber,false)
            } else {
                val expertFragmentList = mutableListOf<Fragment>()
                it.experts?.forEach { expert ->
                    val newExpertFragment = NewExpertFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("EXPERT_ARGUMENT_KEY", expert)
                    newExpertFragment.arguments = bundle
                    expertFragmentList.add(newExpertFragment)

                }
                // Appends rather than replaces, so pages accumulate in the pager across emissions.
                pagerAdapter.updateFragmentList(expertFragmentList)
                requireView().findViewById<HorizontalInfiniteCycleViewPager>(R.id.infiniteCycleViewPager).notifyDataSetChanged()
                requireView().findViewById<HorizontalInfiniteCycleViewPager>(R.id.infiniteCycleViewPager).visible()
                // Keep requesting the next page until every page has been loaded
                it.totalPages!!.let { totalPage ->
                    if (totalPage > pageNumber) {
                        pageNumber += 1
                        viewModel.getExperts(pageNumber,false)
                    }
                }

            }
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            val progress = requireView().findViewById<ProgressBar>(R.id.expert_progress_bar)
            // loading carries a View visibility constant, which is applied directly to the
            // progress bar.
            progress.visibility = it

        })
        viewModel.removeLottieAnimation.observe(viewLifecycleOwner, Observer {
            if (it) {
                val group = requireView().findViewById<Group>(R.id.group_lottie_animation)
                group.gone()
            }
        })

    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instanse: ExpertFragment? = null

        /**
         * Every call after the first returns the same fragment, until it is destroyed with its
         * activity or tab.
         */
        fun getInstance() = if (instanse == null) ExpertFragment().also {
            instanse = it
        } else instanse!!

    }
}
