/*
 * Renders the home screen's top-experts block, switching between a client view and an expert view.
 * The layout is inflated once at construction. showLoading shows the shimmer placeholder, and
 * initViews later hides it and sets the list adapter. initViews then branches on the userType
 * string. For clients it shows the list and a show-all button. For experts it hides the list and
 * shows a dismissible card. Every button press is handed to a TopExpertsActionsDelegate.
 */
package com.draravio.ftnshub.views.homeView

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.TopExpertWrapper
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible

import kotlinx.android.synthetic.main.view_home_experts.view.*

class HomeExpertsView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_home_experts, this)
    }

    fun initViews(
        homeExperts: List<TopExpertWrapper>,
        delegate: TopExpertsActionsDelegate,
        userType: String,
    ) {
        shimmerViewExperts.gone()
        // Only each wrapper's user reaches the adapter; the rest of the wrapper is dropped here.
        val expertsUsers = homeExperts.map { it.user }
        val homeExpertsAdapter = HomeExpertsAdapter(expertsUsers)
        home_experts_recycler_view.adapter = homeExpertsAdapter
        // A userType matching neither branch still gets the shimmer hidden and the adapter set,
        // but the button text, listener and list visibility stay as they were.
        if (userType == UserType.Expert.type) {
            home_experts_recycler_view.gone()
            btn_show_all_experts.setText(R.string.str_become_top_expert_label)
            btn_show_all_experts.setOnClickListener { delegate.createNewPlan() }
            showExpertStartCard(delegate)

        } else if (userType == UserType.Client.type) {
            home_experts_recycler_view.visible()
            btn_show_all_experts.setText(R.string.str_show_all_experts)
            btn_show_all_experts.setOnClickListener { delegate.showAllExperts() }
        }
    }

    private fun showExpertStartCard(delegate: TopExpertsActionsDelegate) {
        cardViewBecomeTopExpert.visible()
        btn_create_plan.setOnClickListener { delegate.createNewPlan() }
        closeBtn.visible()
        // Closing the card reveals the experts list again
        closeBtn.setOnClickListener {
            cardViewBecomeTopExpert.gone()
            closeBtn.gone()
            listOfExpertsGroup.visible()
        }
    }

    // The shimmer stays visible until initViews hides it, and this does not hide the expert card.
    fun showLoading() {
        listOfExpertsGroup.visible()
        shimmerViewExperts.visible()
        home_experts_recycler_view.gone()
    }

    // Receives the clicks wired in initViews and showExpertStartCard; experts can reach
    // createNewPlan from two buttons.
    interface TopExpertsActionsDelegate {
        fun createNewPlan()
        fun showAllExperts()
    }
}
