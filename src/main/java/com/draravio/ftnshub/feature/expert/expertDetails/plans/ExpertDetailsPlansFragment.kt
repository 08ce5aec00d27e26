/*
 * Builds the expert's plan list from the profile held by the activity-scoped
 * ExpertDetailsViewModel, and routes the list's actions through a fragment-scoped
 * FreeWorkoutsViewModel. That second ViewModel is handed to the adapter twice. It emits the events
 * this fragment turns into actions: open a training plan, open a nutrition plan, report success or
 * show an error. On success the fragment only signals StateChangesManager; the list itself is
 * rebuilt each time the profile emits.
 */
package com.draravio.ftnshub.feature.expert.expertDetails.plans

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
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsViewModel
import com.draravio.ftnshub.feature.freeworkout.FreeWorkoutsViewModel
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.StateChangesManager
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible

/**
 * The plans tab of ExpertDetailsActivity: the expert's plans from the profile the activity loads,
 * each opening its details and taking the user's vote.
 */
class ExpertDetailsPlansFragment : Fragment() {

    interface WorkoutActionsDelegate {
        fun voteWorkout(workoutId: String, voteType: String)
    }

    /**
     * Scoped to this fragment, so it is separate from the host's ViewModels and survives
     * configuration changes along with the fragment.
     */
    private val plansViewModel: FreeWorkoutsViewModel by lazy {
        ViewModelProviders.of(this).get(FreeWorkoutsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_expert_details_plans, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the host activity, which loads the profile.
        val viewModel = ViewModelProviders.of(requireActivity()).get(ExpertDetailsViewModel::class.java)
        plansViewModel.getUserFromDatabase()
        viewModel.profile.observe(viewLifecycleOwner, Observer { profile ->
            val plansList = view.findViewById<RecyclerView>(R.id.plansRecycler)
            // An empty plans list swaps the list for the label; otherwise a new layout manager and
            // adapter are set on every profile emission.
            if (profile.plans.isEmpty()) {
                plansList.gone()
                view.findViewById<TextView>(R.id.noPlansLabel).visible()
            } else {
                view.findViewById<TextView>(R.id.noPlansLabel).gone()
                plansList.visible()
                plansList.layoutManager = LinearLayoutManager(context)
                // viewModel.user is read as each profile arrives, so it must already be set by
                // then; its id goes to the adapter along with the plans.
                plansList.adapter = ExpertDetailsPlansAdapter(profile.plans, plansViewModel, plansViewModel, viewModel.user.id)
            }
        })
        // PROGRAM_TYPE is "0" for a training plan and "1" for a nutrition plan.
        plansViewModel.openProgramDetails.observe(viewLifecycleOwner, Observer { openPlan(it, "0") })
        plansViewModel.openNutritionDetails.observe(viewLifecycleOwner, Observer { openPlan(it, "1") })
        plansViewModel.success.observe(viewLifecycleOwner, Observer { StateChangesManager.updateWorkoutState() })
        plansViewModel.error.observe(viewLifecycleOwner, Observer { requireContext().showErrorFloatingCafebar(it) })
    }

    /**
     * Opens the plan as a client sees a public plan, as the free workouts list does.
     */
    private fun openPlan(plan: Triple<String, String, String>, programType: String) {
        startActivity(Intent(context, ProgramDetailsActivity::class.java).apply {
            putExtra("PROGRAM_TYPE", programType)
            // The Triple is read as id, name, image in that order, so the events that emit it must
            // build it the same way.
            putExtra("PROGRAM_ID", plan.first)
            putExtra("PROGRAM_NAME", plan.second)
            putExtra("PROGRAM_IMAGE", plan.third)
            putExtra("FORCE_USER_TYPE", UserType.Expert.type)
            putExtra("IS_FREE_WORKOUT", true)
        })
    }
}
