/*
 * Displays the profile's plans inside a parent fragment, driven by LiveData from a
 * ProgramsViewModel and a ProfileViewModel that are both scoped to that parent. Observers are
 * bound in onViewCreated, and onStart asks the programs model to load the user. Results come back
 * through those observers: a plan list builds the recycler, while a null list or a "No files
 * found." error shows an empty state, and progress toggles a shimmer placeholder. Actions raised
 * by list items through the model come back as events that open a delete confirmation, a share
 * modal or, via the host activity, the details screen.
 */
package com.draravio.ftnshub.feature.profile.programs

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
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.subfeatures.shareplanmodal.SharePlanModal
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.views.homeView.HomeExpertsView
import com.facebook.shimmer.ShimmerFrameLayout

class ProgramsFragment : Fragment() {

    /**
     * Implemented by the host activity so this fragment can hand navigation to a program's details
     * screen off to it.
     */
    interface ProgramDetailsCommunicator {

        fun openProgramDetailsFragment(programId: String, name: String, imageUrl: String, userType: String, forceUserType: String = "",isFreeWorkout:Boolean=false)
    }


    private lateinit var profileViewModel : ProfileViewModel

    lateinit var programsViewModel : ProgramsViewModel

    /**
     * Built in initViews and replaced on every new plan list; the toggle observer needs it to
     * exist before a toggle event arrives.
     */
    private lateinit var plansAdapter : ProgramsRecyclerAdapter

    private lateinit var activityDelegate: ProgramDetailsCommunicator

    private lateinit var topExpertsCommunicator: HomeExpertsView.TopExpertsActionsDelegate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_programs, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each host interface is stored only if the activity implements it, but the details and
        // empty-state handlers read these fields without checking.
        if (context is ProgramDetailsCommunicator) {
            activityDelegate = context
        }
        if (context is HomeExpertsView.TopExpertsActionsDelegate) {
            this.topExpertsCommunicator = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen reloads the user and, through the
        // observers, the plan list.
        programsViewModel.getUserFromDatabase()
    }

    private fun bindViewModel() {

        // Scoping both models to the parent fragment shares them with that parent's other children
        // and keeps them alive across this fragment's view recreation.
        profileViewModel = ViewModelProviders.of(parentFragment!!).get(ProfileViewModel::class.java)
        programsViewModel = ViewModelProviders.of(parentFragment!!, ProgramsViewModelFactory("0"))
            .get(ProgramsViewModel::class.java)

        // Observers follow the view lifecycle, so they are dropped when the view is destroyed and
        // added again by the next onViewCreated.
        programsViewModel.profilePlans.observe(viewLifecycleOwner, Observer {
            initViews(it)
        })

        programsViewModel.error.observe(viewLifecycleOwner, Observer {
            // An error mentioning no files is shown as the empty state, not as a failure message.
            if(it!!.contains("No files found.")){
                noItems(true)
            } else
            {
                context!!.showErrorFloatingCafebar(it)
            }
        })

        programsViewModel.inProgress.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).visible()
            } else {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).gone()

            }
        })

        programsViewModel.success.observe(viewLifecycleOwner, Observer {
            context!!.showSuccessFloatingCafebar(getString(it))
        })

        programsViewModel.updateProgramToggle.observe(viewLifecycleOwner, Observer {
            // Passes the toggle event on to the current adapter, which is the one built from the
            // latest plan list.
            plansAdapter.togglePlanState(it)
        })

        programsViewModel.showRemoveDialog.observe(viewLifecycleOwner, Observer {
            // Only a true value opens the dialog; the answer goes back to the model as true for
            // YES and false for No.
            if (it) {
                AlertDialog.Builder(context!!)
                    .setTitle("FtnsHub")
                    .setMessage("Are you sure you want to Delete?")
                    .setPositiveButton("YES") { _, _ ->
                        programsViewModel.sendRemoveProgramRequest(true)
                    }.setNegativeButton("No") { _, _ ->
                        programsViewModel.sendRemoveProgramRequest(false)
                    }.create().show()
            }
        })


        programsViewModel.openProgramDetails.observe(viewLifecycleOwner, Observer {
            // Null events are ignored; the triple is passed on as id, name and image, with a null
            // image becoming an empty string and the user type taken from the profile model.
            it?.let {
                programsViewModel.openProgramDetails.removeObservers(this)
                activityDelegate.openProgramDetailsFragment(it.first, it.second, it.third ?: "", profileViewModel.userInfo.value?.type!!)
            }
        })


        programsViewModel.openShareScreen.observe(viewLifecycleOwner, Observer {

            val myModal = SharePlanModal()

            val bundle = Bundle()
            // Only the event's second element reaches the modal, stored under the plan id key.
            bundle.putString("PLAN_ID_KEY", it.second)
            myModal.arguments = bundle

            myModal.show(childFragmentManager, "Share Modal")

        })

    }


    private fun noItems(state: Boolean) {

        // The shimmer is stopped and hidden in both branches, so the placeholder never stays over
        // the empty state or over the list.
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
    private fun setNoItemsInfo() {
        when {
            // Any other user type, or a user not yet loaded, leaves the empty-state text and
            // button as they were inflated.
            profileViewModel.userInfo.value?.type == UserType.Expert.type -> {

                requireView().findViewById<TextView>(R.id.noProgramsTextView).setText(R.string.str_no_programs_items_desc_expert)
                requireView().findViewById<Button>(R.id.noProgramsAction).setText(R.string.str_no_programs_items_action_expert)
                requireView().findViewById<Button>(R.id.noProgramsAction).setOnClickListener {
                    // The expert's empty-state button starts a new plan, while the client's button
                    // below opens the experts list.
                    topExpertsCommunicator.createNewPlan()
                }

            }
            profileViewModel.userInfo.value?.type == UserType.Client.type -> {
                requireView().findViewById<TextView>(R.id.noProgramsTextView).setText(R.string.str_no_programs_items_desc_client)
                requireView().findViewById<Button>(R.id.noProgramsAction).setText(R.string.str_no_programs_items_action_client)
                requireView().findViewById<Button>(R.id.noProgramsAction).setOnClickListener {
                    topExpertsCommunicator.showAllExperts()
                }
            }
        }

    }

    private fun initViews(plans: List<ProfilePlan>?) {

        // A null list shows the empty state. An empty non-null list shows an empty recycler, in
        // place of an earlier empty state.
        if (plans != null) {

            noItems(false)

            requireView().findViewById<RecyclerView>(R.id.plansRecycler).run {

                // A new layout manager and adapter are set on every emission, so the list is
                // rebuilt from scratch rather than updated in place.
                layoutManager = LinearLayoutManager(context)

                // Only experts get the editable plan actions
                plansAdapter = ProgramsRecyclerAdapter(plans, programsViewModel, profileViewModel.userInfo.value?.type == UserType.Expert.type)
                adapter = plansAdapter

            }

        } else {

            noItems(true)

        }

    }
}
