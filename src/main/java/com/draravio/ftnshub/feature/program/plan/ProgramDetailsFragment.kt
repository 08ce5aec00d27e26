/*
 * Shows one program's plan as a list of weeks, driven by a ProgramDetailsViewModel keyed by the
 * program id. onViewCreated first copies the fragment arguments into fields, then builds the views
 * and subscribes to the view model's LiveData streams. The view model is also the adapter's
 * delegate, so item actions go into it and come back out as LiveData events. Those events open the
 * media viewer or the note screen, or show a message bar.
 */
package com.draravio.ftnshub.feature.program.plan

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
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.program.addNote.AddNoteActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.makeGenericImageUrl
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.views.programDayView.ProgramDayView
import kotlinx.android.synthetic.main.fragment_program_details.*

class ProgramDetailsFragment : Fragment() {

    interface ProgramActionsDelegate {
        fun openVideo(videoId: String)
        fun addNoteAndWeight(itemId: String, title: String, description: String)
        fun updateItem(itemId: String)
        fun openNutritionFacts()
    }

    private var programName: String? = null
    private var programId: String? = null
    private var programImage: String? = null
    private var isFreeWorkout = false
    private var forcedUserType: String? = null

    // Built on first access, which happens in initViews through programsAdapter; by then programId
    // must be set, or the !! throws. A null forcedUserType is passed as "".
    private val programViewModel by lazy {
        ViewModelProviders.of(
            this,
            ProgramDetailsViewModelFactory(programId!!,
                forcedUserType = forcedUserType ?: ""))
            .get(ProgramDetailsViewModel::class.java)
    }

    // isFreeWorkout is read only once, when the adapter is first built.
    private val programsAdapter by lazy {
        ProgramWeeksRecyclerAdapter(
            type = ProgramDayView.CHILD_EXERCISE,
            isFreeWorkout = isFreeWorkout,
            delegate = programViewModel
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_program_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These fields must be filled before initViews, because both lazy properties read them on
        // first use. If there are no arguments, isFreeWorkout falls back to false through the
        // elvis.
        programId = arguments?.getString("PROGRAM_ID")
        programName = arguments?.getString("PROGRAM_NAME")
        programImage = arguments?.getString("PROGRAM_IMAGE")
        forcedUserType = arguments?.getString("FORCE_USER_TYPE")
        isFreeWorkout = arguments?.getBoolean("IS_FREE_WORKOUT") ?: false

        initViews()
        bindViewModel()
    }

    private fun initViews() {
        planTitle.text = programName
        // With no image value, null is passed instead of a generic URL.
        planImage.loadImageFromUrl(programImage?.makeGenericImageUrl())
        // Hides the delete, share and plan-switch controls for this screen.
        deletePlan.gone()
        shareToBtn.gone()
        planSwitcher.gone()
        planSwitcherLabel.gone()
        weeksRecycler.apply {
            layoutManager = LinearLayoutManager(context!!)
            adapter = programsAdapter
        }
    }

    private fun bindViewModel() {
        with(programViewModel) {
            programPlan.observe(this@ProgramDetailsFragment, Observer {
                // A null emission is skipped; each non-null list is handed to addItems.
                it?.let { list ->
                    programsAdapter.addItems(list)
                }
            })
            error.observe(this@ProgramDetailsFragment, Observer {
                context!!.showErrorFloatingCafebar(it)
            })
            inProgress.observe(this@ProgramDetailsFragment, Observer {
                // Shows either the shimmer placeholder or the week list, never both.
                if (it) {
                    shimmerView.visible()
                    weeksRecycler.gone()
                } else {
                    shimmerView.gone()
                    weeksRecycler.visible()
                }
            })
            success.observe(this@ProgramDetailsFragment, Observer {
                context!!.showSuccessFloatingCafebar(it)
            })
            videoUrls.observe(this@ProgramDetailsFragment, Observer {
                // Opens the media viewer with the URLs emitted by the view model.
                startActivity(MediaViewingActivity.getIntent(context!!, "2", it))
            })
            openNoteScreen.observe(this@ProgramDetailsFragment, Observer {
                // The emitted triple holds the item id, name and description, passed in that order
                // as extras.
                with(Intent(context!!, AddNoteActivity::class.java)) {
                    putExtra("ITEM_ID", it.first)
                    putExtra("ITEM_NAME", it.second)
                    putExtra("ITEM_DESC", it.third)
                    startActivity(this)
                }
            })
        }
    }
}
