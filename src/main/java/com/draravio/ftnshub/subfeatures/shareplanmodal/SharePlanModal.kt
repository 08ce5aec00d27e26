/*
 * Shows a bottom sheet that lists the view model's premium users in a four-column grid and shares
 * a plan with the booking the user picks. The plan id is read from the fragment arguments in
 * onCreate. The adapter reports taps through onClick, which stores the booking id that the share
 * button later sends. View model streams switch the progress bar and the grid or empty-state text,
 * and either result message closes the sheet.
 */
package com.draravio.ftnshub.subfeatures.shareplanmodal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SharePlanModal: BottomSheetDialogFragment(), SharePlanAdapter.ClickListener {

    private lateinit var viewModel: SharePlanViewModel
    /**
     * Falls back to an empty string when the arguments or key are missing, and is passed unchanged
     * to sharePlanToUser.
     */
    private lateinit var planNameId: String
    private lateinit var sharePlanAdapter: SharePlanAdapter
    /**
     * Stays unset until the first grid tap; bindButtons checks isInitialized first because reading
     * an unset lateinit property throws.
     */
    private lateinit var bookingId: String

    companion object {
        const val PLAN_ID_KEY = "PLAN_ID_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(SharePlanViewModel::class.java)

        planNameId = arguments?.getString(PLAN_ID_KEY) ?: ""
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.modal_share_plan, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after the view exists, because bindButtons uses requireView.
        bindButtons()

        requireView().findViewById<RecyclerView>(R.id.paid_users_grid_view).apply {
            layoutManager = GridLayoutManager(context, 4)
            // This fragment is passed as the ClickListener, so grid taps arrive in onClick.
            sharePlanAdapter = SharePlanAdapter(this@SharePlanModal)
            adapter = sharePlanAdapter
        }

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it){
                requireView().findViewById<ProgressBar>(R.id.loading_premium_users).visible()
            } else{
                requireView().findViewById<ProgressBar>(R.id.loading_premium_users).gone()
            }
        })

        viewModel.premiumUser.observe(viewLifecycleOwner, Observer {
            // On an empty list the adapter is not updated; only the views are swapped.
            if (it.isNotEmpty()){
                sharePlanAdapter.updateList(it)
                requireView().findViewById<TextView>(R.id.no_premium_users).gone()
                requireView().findViewById<RecyclerView>(R.id.paid_users_grid_view).visible()
            } else{
                requireView().findViewById<TextView>(R.id.no_premium_users).visible()
                requireView().findViewById<RecyclerView>(R.id.paid_users_grid_view).gone()
            }
        })

        viewModel.successMessage.observe(viewLifecycleOwner, Observer {
            dismiss()
            context!!.showSuccessFloatingCafebar(it)
        })

        viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            dismiss()
            context!!.showErrorFloatingCafebar(it)
        })
    }



    override fun onClick(bookingId: String) {
        // Each tap overwrites the previous choice, so the share button sends the last picked id.
        this.bookingId = bookingId
    }

    private fun bindButtons() {
        requireView().findViewById<TextView>(R.id.btn_share).setOnClickListener {
            // No client has been picked from the grid yet
            if (!this::bookingId.isInitialized) {
                dismiss()
                context!!.showErrorFloatingCafebar(getString(R.string.str_please_select_a_client_first))
            } else viewModel.sharePlanToUser(bookingId, planNameId)
        }
    }
}
