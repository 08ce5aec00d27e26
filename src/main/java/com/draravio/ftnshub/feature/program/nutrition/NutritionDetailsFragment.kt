/*
 * Shows the meal plan of one program. It reads the program id, name, image and forced user type
 * from the arguments, fills a header, and lists the weeks. It then mirrors the view model's live
 * data onto the screen: the plan feeds the list, loading toggles a shimmer placeholder, messages
 * become floating bars, and a flag opens the facts screen. The view model and adapter are lazy and
 * depend on programId, so the arguments must be read before either is first touched.
 */
package com.draravio.ftnshub.feature.program.nutrition

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModel
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModelFactory
import com.draravio.ftnshub.feature.program.plan.ProgramWeeksRecyclerAdapter
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.makeGenericImageUrl
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.views.programDayView.ProgramDayView
import kotlinx.android.synthetic.main.fragment_nutrition_details.view.*

class NutritionDetailsFragment : Fragment() {

    // Set only in onViewCreated; if PROGRAM_ID is missing, the first view-model access throws on
    // the !! in the factory call.
    private var programId: String? = null
    private var programName: String? = null
    private var programImage: String? = null
    private var forcedUserType: String? = null

    // Built on first access, which comes through the adapter in initViews. The factory gets the
    // id, a fixed true flag, and the forced user type, or an empty string when none was passed.
    private val programViewModel: ProgramDetailsViewModel by lazy {
        ViewModelProviders.of(
            this,
            ProgramDetailsViewModelFactory(programId!!, true, forcedUserType ?: "")
        ).get(ProgramDetailsViewModel::class.java)
    }

    // Uses the CHILD_MEAL day type and passes the view model as delegate, so item events in the
    // list go back to the same view model that fills it.
    private val programsAdapter: ProgramWeeksRecyclerAdapter by lazy {
        ProgramWeeksRecyclerAdapter(
            type = ProgramDayView.CHILD_MEAL,
            delegate = programViewModel
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nutrition_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be read before initViews and bindViewModel, which first touch the lazy
        // view model and adapter.
        programId = arguments?.getString("PROGRAM_ID")
        programName = arguments?.getString("PROGRAM_NAME")
        programImage = arguments?.getString("PROGRAM_IMAGE")
        forcedUserType = arguments?.getString("FORCE_USER_TYPE")
        initViews()
        bindViewModel()
    }

    private fun initViews() {
        requireView().planTitle.text = programName
        // A null image skips makeGenericImageUrl and passes null to loadImageFromUrl.
        requireView().planImage.loadImageFromUrl(programImage?.let { makeGenericImageUrl(it) })

        // These plan-management controls are part of the shared layout but are hidden on this
        // screen.
        requireView().deletePlan.gone()
        requireView().shareToBtn.gone()
        requireView().planSwitcher.gone()
        requireView().planSwitcherLabel.gone()

        requireView().weeksRecycler.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = programsAdapter
        }
    }

    private fun bindViewModel() {
        // Observed with the fragment as lifecycle owner; null plan values are ignored, and any
        // other value is handed to the adapter's addItems.
        programViewModel.programPlan.observe(this, Observer { it?.let { programsAdapter.addItems(it) } })
        programViewModel.error.observe(this, Observer { context!!.showErrorFloatingCafebar(it) })
        // While loading, the shimmer takes the list's place; when loading ends, the list returns
        // and the shimmer hides, so only one of them shows at a time.
        programViewModel.inProgress.observe(this, Observer {
            if (it) {
                requireView().shimmerView.visible()
                requireView().weeksRecycler.gone()
            } else {
                requireView().shimmerView.gone()
                requireView().weeksRecycler.visible()
            }
        })
        programViewModel.success.observe(this, Observer { context!!.showSuccessFloatingCafebar(it) })
        programViewModel.openFactsScreen.observe(this, Observer {
            // Only a true value starts NutritionFactsActivity; a false value does nothing.
            if (it) {
                val intent = Intent(context!!, NutritionFactsActivity::class.java)
                startActivity(intent)
            }
        })
    }
}
