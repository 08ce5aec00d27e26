/*
 * Shows free workout plans from FreeWorkoutsViewModel in a RecyclerView and swaps a shimmer
 * placeholder in while loading is in progress. One inflated root view is kept across view
 * recreations, and the observers are bound once, after the first onViewCreated of each fragment
 * instance. Open events arrive from the view model as triples and are forwarded to the host
 * activity through the communicators captured in onAttach. A success value of 1 triggers
 * StateChangesManager.updateWorkoutState.
 */
package com.draravio.ftnshub.feature.freeworkout

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.data.models.WorkoutDetails
import com.draravio.ftnshub.feature.profile.nutritions.NutritionFragment.NutritionDetailsCommunicator
import com.draravio.ftnshub.feature.profile.programs.ProgramsFragment.ProgramDetailsCommunicator
import com.draravio.ftnshub.utils.StateChangesManager
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.facebook.shimmer.ShimmerFrameLayout

class FreeWorkoutFragment : Fragment() {
    private var rootView: View? = null
    /**
     * Lazy, so the view model is created on first use inside bindViewModel and is scoped to this
     * fragment.
     */
    private val freePlansViewModel: FreeWorkoutsViewModel by lazy {
        ViewModelProviders.of(this).get(FreeWorkoutsViewModel::class.java)
    }
    /**
     * Reset to true in onCreate and cleared in onViewCreated, so each new fragment instance binds
     * exactly one set of observers.
     */
    private var isCreatedBeforeFlag = true
    /**
     * Assigned only when the host activity implements the interface; the open-details observers
     * below call it without checking.
     */
    private lateinit var programCommunicator: ProgramDetailsCommunicator
    private lateinit var nutritionCommunicator: NutritionDetailsCommunicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCreatedBeforeFlag = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating only once means a returning fragment gets back the same view, with its adapter
        // and visibility states intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_free_workout, container, false)
        }
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ProgramDetailsCommunicator) {
            programCommunicator = context
        }
        if (context is NutritionDetailsCommunicator) {
            nutritionCommunicator = context
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound only once per fragment instance, since the root view is reused, so
        // they are registered against the fragment, which outlives each view
        if (isCreatedBeforeFlag) {
            isCreatedBeforeFlag = false
            bindViewModel()
        }
    }

    private fun bindViewModel() {
        // The load starts before the observers attach, which works because LiveData hands an
        // observer the latest value when it starts observing.
        freePlansViewModel.getUserFromDatabase(true)

        freePlansViewModel.freePlans.observe(this, Observer {
            setupRecyclerView(it)
        })
        freePlansViewModel.inProgress.observe(this, Observer {
            if (it) {
                visible(view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerView))
                gone(view!!.findViewById<RecyclerView>(R.id.free_workout_recycler_view))
            } else {
                gone(view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerView))
                visible(view!!.findViewById<RecyclerView>(R.id.free_workout_recycler_view))
            }
        })
        freePlansViewModel.openProgramDetails.observe(this, Observer {
            // Null emissions are skipped, so the view model can clear the event without opening
            // anything.
            it?.let {
                programCommunicator.openProgramDetailsFragment(
                    it.first,
                    it.second,
                    it.third ?: "",
                    UserType.Client.type,
                    UserType.Expert.type,
                    true
                )
            }
        })
        // Same forwarding as for programs, but without the trailing boolean flag.
        freePlansViewModel.openNutritionDetails.observe(this, Observer {
            it?.let {
                nutritionCommunicator.openNutritionDetailsFragment(
                    it.first,
                    it.second,
                    it.third ?: "",
                    UserType.Client.type,
                    UserType.Expert.type
                )
            }
        })
        freePlansViewModel.success.observe(this, Observer {
            // Any other success value, such as 0, leaves the shared workout state untouched.
            if (it == 1) {
                StateChangesManager.updateWorkoutState()
            }
        })
    }

    private fun setupRecyclerView(plans: List<WorkoutDetails>) {
        // The same view model fills both listener parameters, and user.id is read each time a new
        // plan list arrives.
        val adapter = FreeWorkoutAdapter(
            plans,
            freePlansViewModel,
            freePlansViewModel,
            freePlansViewModel.user.id
        )
        // Every plans emission replaces the previous adapter instead of updating it.
        view!!.findViewById<RecyclerView>(R.id.free_workout_recycler_view).adapter = adapter
    }
}
