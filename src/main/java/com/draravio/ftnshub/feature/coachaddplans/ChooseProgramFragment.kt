/*
 * Two buttons pick a training or a nutrition plan, and the choice goes to a new
 * ChooseDurationFragment under the key PLAN_TYPE_BUNDLE. That fragment reads it back by the same
 * string. This file also declares the delegate interface that the host activity implements to
 * display each next fragment, and ChooseDurationFragment reuses it.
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

class ChooseProgramFragment : Fragment() {

    private lateinit var fragmentsCreationDelegate: FragmentsCreationDelegate

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_program, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentsCreationDelegate) {
            fragmentsCreationDelegate = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindButtons()
    }

    private fun bindButtons() {
        requireView().findViewById<TextView>(R.id.btn_workout_plan)
            .setOnClickListener { addArgumentAndReplaceFragment(PlanType.Training.type) }

        requireView().findViewById<TextView>(R.id.btn_nutrition_plan)
            .setOnClickListener { addArgumentAndReplaceFragment(PlanType.Nutrition.type) }
    }

    private fun addArgumentAndReplaceFragment(planType: String) {
        val bundle = Bundle()
        bundle.putString("PLAN_TYPE_BUNDLE", planType)

        val fragment = ChooseDurationFragment()
        fragment.arguments = bundle
        fragmentsCreationDelegate.addNewFragment(fragment, addToBackStack = true)
    }

    /**
     * Both choosers call it with only addToBackStack set to true, so the host receives the default
     * empty fragmentTag.
     */
    interface FragmentsCreationDelegate {
        fun addNewFragment(
            fragment: Fragment,
            fragmentTag: String = "",
            addToBackStack: Boolean = false
        )
    }
}
