package com.draravio.ftnshub.feature.coachaddplans.training

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.PlanType
import com.draravio.ftnshub.feature.coachaddplans.nutrition.AddNutritionFragment
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.utils.gone

/**
 * Screen for creating a training plan or editing an existing one: the nutrition editor with
 * exercises added through AddTrainingActivity, whose videos can be played from the list.
 */
class AddProgramFragment : AddNutritionFragment() {

    override val planType = PlanType.Training.type
    override val weeksAdapterType = 1
    override val taskActivity: Class<*> = AddTrainingActivity::class.java
    override val taskKey = "TASK_PROGRAM_KEY"
    override val addedKey = "EXERCISE_ADDED_KEY"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.nutritionFactsBtn).gone()
        viewModel.videoUrl.observe(viewLifecycleOwner, Observer {
            startActivity(MediaViewingActivity.getIntent(requireContext(), "2", it))
        })
    }

    override fun playVideo(videoId: String) {
        viewModel.getVideoById(videoId)
    }
}
