/*
 * Reads the plan type passed under PLAN_TYPE_BUNDLE and lets the user pick 4, 8 or 12 weeks. It
 * then opens the matching editor, passing the chosen week type under WEEK_TYPE_BUNDLE. The host
 * activity shows the next fragment through ChooseProgramFragment.FragmentsCreationDelegate, so the
 * host must implement it. Otherwise the lateinit delegate is never set and a button tap throws.
 */
package com.draravio.ftnshub.feature.coachaddplans

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.PlanType
import com.draravio.ftnshub.data.models.WeekType
import com.draravio.ftnshub.feature.coachaddplans.nutrition.AddNutritionFragment
import com.draravio.ftnshub.feature.coachaddplans.training.AddProgramFragment

class ChooseDurationFragment : Fragment() {

    private lateinit var fragmentsCreationDelegate: ChooseProgramFragment.FragmentsCreationDelegate
    private lateinit var planType: String

    companion object {
        const val ADD_PROGRAM_FRAGMENT_TAG = "ADD_PROGRAM_FRAGMENT_TAG"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set here because onActivityCreated, where the buttons are bound, runs after
        // onCreateView. A missing argument becomes an empty string and falls to the else branch
        // below.
        planType = arguments?.getString("PLAN_TYPE_BUNDLE") ?: ""
        return inflater.inflate(R.layout.fragment_choose_duration, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ChooseProgramFragment.FragmentsCreationDelegate) {
            fragmentsCreationDelegate = context
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindButtons()
    }

    private fun bindButtons() {
        requireView().findViewById<TextView>(R.id.btn_4_weeks)
            .setOnClickListener { addArgumentAndReplaceFragment(WeekType.FourWeeks.type) }

        requireView().findViewById<TextView>(R.id.btn_8_weeks)
            .setOnClickListener { addArgumentAndReplaceFragment(WeekType.EightWeeks.type) }

        requireView().findViewById<TextView>(R.id.btn_12_weeks)
            .setOnClickListener { addArgumentAndReplaceFragment(WeekType.TwelveWeeks.type) }
    }

    private fun addArgumentAndReplaceFragment(weekType: String) {
        val bundle = Bundle()
        bundle.putString("WEEK_TYPE_BUNDLE", weekType)

        // For example, the Training type opens AddProgramFragment. An empty or unknown type gives
        // a bare Fragment that carries the bundle but shows nothing.
        val fragment: Fragment =
            when (planType) {
                PlanType.Training.type -> AddProgramFragment()
                PlanType.Nutrition.type -> AddNutritionFragment()
                else -> Fragment()
            }
        fragment.arguments = bundle
        fragmentsCreationDelegate.addNewFragment(fragment, addToBackStack = true)
    }
}
