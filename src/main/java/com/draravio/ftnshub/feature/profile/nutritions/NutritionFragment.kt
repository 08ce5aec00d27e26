/*
 * Shows the profile's nutrition plans as a list driven by a programs view model, with a shimmer
 * placeholder while loading and an empty-state panel when nothing is found. Once the view exists,
 * the fragment subscribes to the view model's live data. onStart then asks the view model to load
 * the user, which drives the plan, progress, error and event emissions. Plan lists build a fresh
 * adapter, and events for delete confirmation, opening details and sharing become a dialog, a host
 * callback or a share modal. The host activity provides navigation through callbacks captured in
 * onAttach, and the parent fragment provides the shared profile view model whose user type picks
 * the empty-state text and the list mode.
 */
package com.draravio.ftnshub.feature.profile.nutritions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ProfilePlan
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.feature.profile.ProfileViewModel
import com.draravio.ftnshub.feature.profile.ProgramsViewModelFactory
import com.draravio.ftnshub.feature.profile.programs.ProgramsRecyclerAdapter
import com.draravio.ftnshub.feature.profile.programs.ProgramsViewModel
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.subfeatures.shareplanmodal.SharePlanModal
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.views.homeView.HomeExpertsView
import com.facebook.shimmer.ShimmerFrameLayout

class NutritionFragment : Fragment() {

    /**
     * Implemented by the host activity so that selecting a plan can navigate to its details
     * screen; forceUserType defaults to empty and this fragment never passes it.
     */
    interface NutritionDetailsCommunicator {
        fun openNutritionDetailsFragment(
            programId: String,
            name: String,
            imageUrl: String,
            userType: String,
            forceUserType: String = ""
        )
    }

    /**
     * Taken from the parent fragment's scope in bindViewModel, so it is shared with the parent and
     * read here only for the current user's type.
     */
    private lateinit var profileViewModel: ProfileViewModel
    /**
     * Created lazily on first use, scoped to this fragment and built through a factory given "1".
     */
    private val programsViewModel: ProgramsViewModel by lazy {
        ViewModelProviders.of(this, ProgramsViewModelFactory("1")).get(
            ProgramsViewModel::class.java
        )
    }
    /**
     * Assigned in onAttach only when the host implements the interface.
     */
    private lateinit var activityCommunicator: NutritionDetailsCommunicator
    private lateinit var topExpertsCommunicator: HomeExpertsView.TopExpertsActionsDelegate

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nutrition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel()
    }

    /**
     * The two checks are independent, so one host can serve as both the details navigator and the
     * experts delegate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NutritionDetailsCommunicator) {
            activityCommunicator = context
        }
        if (context is HomeExpertsView.TopExpertsActionsDelegate) {
            topExpertsCommunicator = context
        }
    }

    /**
     * Starts a user lookup on every start, after onViewCreated has already registered the
     * observers that receive its results.
     */
    override fun onStart() {
        super.onStart()
        programsViewModel.getUserFromDatabase()
    }

    /**
     * All observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
     * and added again on the next onViewCreated. profileViewModel is assigned first because
     * several observers read it.
     */
    private fun bindViewModel() {
        profileViewModel =
            ViewModelProviders.of(parentFragment!!).get(ProfileViewModel::class.java)
        programsViewModel.profilePlans.observe(viewLifecycleOwner, Observer {
            initViews(it)
        })
        // An error whose text contains "No files found." is treated as an empty result and shows
        // the empty-state panel; any other message is shown as an error bar.
        programsViewModel.error.observe(viewLifecycleOwner, Observer { error ->
            if (error!!.contains("No files found.")) noItems(true)
            else showErrorFloatingCafebar(context!!, error)
        })
        programsViewModel.inProgress.observe(viewLifecycleOwner, Observer { inProgress ->
            if (inProgress) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).visible()
            } else {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).gone()
            }
        })
        programsViewModel.success.observe(viewLifecycleOwner, Observer {
            showSuccessFloatingCafebar(context!!, getString(it))
        })
        // Both buttons report back through sendRemoveProgramRequest, passing true for YES and
        // false for No.
        programsViewModel.showRemoveDialog.observe(viewLifecycleOwner, Observer { show ->
            if (show) {
                AlertDialog.Builder(context!!)
                    .setTitle("FtnsHub")
                    .setMessage("Are you sure you want to Delete?")
                    .setPositiveButton(
                        "YES"
                    ) { _, _ -> programsViewModel.sendRemoveProgramRequest(true) }
                    .setNegativeButton(
                        "No"
                    ) { _, _ -> programsViewModel.sendRemoveProgramRequest(false) }
                    .create()
                    .show()
            }
        })
        // The triple gives id, name and an optional image URL, with a null URL sent as an empty
        // string; the user type comes from the shared profile view model. removeObservers runs
        // before the navigation callback.
        programsViewModel.openProgramDetails.observe(viewLifecycleOwner, Observer { openDetails ->
            if (openDetails != null) {
                programsViewModel.openProgramDetails.removeObservers(this@NutritionFragment)
                activityCommunicator.openNutritionDetailsFragment(
                    openDetails.first,
                    openDetails.second,
                    openDetails.third ?: "",
                    profileViewModel.userInfo.value?.type!!
                )
            }
        })
        // Only the second element of the pair is handed to the modal, under the key PLAN_ID_KEY,
        // and each emission creates a new modal.
        programsViewModel.openShareScreen.observe(viewLifecycleOwner, Observer { openShare ->
            val modal = SharePlanModal()
            val bundle = Bundle()
            bundle.putString("PLAN_ID_KEY", openShare.second)
            modal.arguments = bundle
            modal.show(childFragmentManager, "Share Modal")
        })
    }

    /**
     * Both branches stop and hide the shimmer, so an empty result or a loaded list ends the
     * placeholder even if inProgress has not yet turned false.
     */
    private fun noItems(state: Boolean) {
        if (state) {
            requireView().findViewById<Group>(R.id.noItemsGroup).visible()
            setNoItemsInfo()
            requireView().findViewById<RecyclerView>(R.id.plansRecycler).gone()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).stopShimmer()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).gone()
        } else {
            requireView().findViewById<Group>(R.id.noItemsGroup).gone()
            requireView().findViewById<RecyclerView>(R.id.plansRecycler).visible()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).stopShimmer()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).gone()
        }
    }

    /**
     * Expert users get text and a button that starts plan creation, and clients get a button that
     * shows all experts. For any other type, or when the user info is still null, the views keep
     * their current text and listener.
     */
    private fun setNoItemsInfo() {
        when (profileViewModel.userInfo.value?.type) {
            UserType.Expert.type -> {
                requireView().findViewById<TextView>(R.id.noNutritionTextView)
                    .setText(R.string.str_no_nutrition_items_desc_expert)
                requireView().findViewById<Button>(R.id.noNutritionAction)
                    .setText(R.string.str_no_nutrition_items_action_expert)
                requireView().findViewById<Button>(R.id.noNutritionAction).setOnClickListener {
                    topExpertsCommunicator.createNewPlan()
                }
            }
            UserType.Client.type -> {
                requireView().findViewById<TextView>(R.id.noNutritionTextView)
                    .setText(R.string.str_no_nutrition_items_desc_client)
                requireView().findViewById<Button>(R.id.noNutritionAction)
                    .setText(R.string.str_no_nutrition_items_action_client)
                requireView().findViewById<Button>(R.id.noNutritionAction).setOnClickListener {
                    topExpertsCommunicator.showAllExperts()
                }
            }
        }
    }

    /**
     * Only a null list shows the empty state; a non-null list, even an empty one, replaces an
     * earlier empty state and gets a new adapter on every emission.
     */
    private fun initViews(data: List<ProfilePlan>?) {
        if (data != null) {
            noItems(false)
            requireView().findViewById<RecyclerView>(R.id.plansRecycler).apply {
                // A new layout manager and adapter are set on each emission, so the list is
                // rebuilt rather than updated in place.
                layoutManager = LinearLayoutManager(context)
                // Only experts get the editable variant of the list
                adapter =
                    ProgramsRecyclerAdapter(
                        data,
                        programsViewModel,
                        profileViewModel.userInfo.value?.type == UserType.Expert.type
                    )
            }
        } else noItems(true)
    }

}
