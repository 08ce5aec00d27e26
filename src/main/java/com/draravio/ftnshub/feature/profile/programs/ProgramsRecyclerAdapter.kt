/*
 * Shows a fixed list of profile plans as rows and sends each row's actions to a
 * ProgramActionsDelegate. The adapter inflates item_plan rows and hands the plan at each position
 * to the inner holder, which fills the image, title and controls on every bind. Deleting, opening,
 * sharing and public-state toggles only call the delegate with the plan's id, and the list itself
 * is never changed here. hasShareBtn is fixed at construction and decides, for every row alike,
 * whether the share button and the public switch are shown.
 */
package com.draravio.ftnshub.feature.profile.programs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ProfilePlan
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import com.github.angads25.toggle.widget.LabeledSwitch

class ProgramsRecyclerAdapter(
    private val plans: List<ProfilePlan>,
    val programActionsDelegate: ProgramActionsDelegate,
    private val hasShareBtn: Boolean = false
): RecyclerView.Adapter<ProgramsRecyclerAdapter.PlanViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_plan, parent, false)
        return PlanViewHolder(view)
    }

    /**
     * Rebinds the first row whose id matches, so it redraws from that plan's current values; an
     * unknown id gives -1 and nothing is redrawn.
     */
    fun togglePlanState(programId: String) {
        val position = plans.indexOfFirst { it.id == programId }
        if (position != -1) {
            notifyItemChanged(position)
        }
    }


    override fun getItemCount(): Int = plans.size

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val plan = plans[position]
        holder.onBind(plan)
    }

    /**
     * Inner so the holder can read hasShareBtn and programActionsDelegate from its adapter.
     */
    inner class PlanViewHolder(view: View): RecyclerView.ViewHolder(view) {

        /**
         * Listeners are set again on each bind, so a recycled row acts on the program it now shows
         * rather than the one it showed before.
         */
        fun onBind(program: ProfilePlan) {
            itemView.findViewById<ImageView>(R.id.planImage).loadImageFromUrl(program.image, placeHolder = R.drawable.placeholder_image)
            itemView.findViewById<TextView>(R.id.planTitle).text = program.filename
            itemView.findViewById<TextView>(R.id.shareToBtn).isVisible = hasShareBtn


            itemView.findViewById<ImageView>(R.id.deletePlan).setOnClickListener {
                programActionsDelegate.deleteProgram(program.id)
            }

            // The !! operators throw a NullPointerException when id or filename is null, while a
            // missing image is passed as an empty string.
            itemView.setOnClickListener {
                programActionsDelegate.openProgramDetails(
                    Triple(program.id!!, program.filename!!, program.image ?: "")
                )
            }

            itemView.findViewById<TextView>(R.id.shareToBtn).setOnClickListener {
                programActionsDelegate.shareProgram(program.id)
            }

            if (hasShareBtn) {
                itemView.findViewById<LabeledSwitch>(R.id.planSwitcher).visible()
                itemView.findViewById<TextView>(R.id.planSwitcherLabel).visible()

                itemView.findViewById<LabeledSwitch>(R.id.planSwitcher).setOn(program.public)

                itemView.findViewById<LabeledSwitch>(R.id.planSwitcher).setOnToggledListener { toggleableView, isOn ->
                    programActionsDelegate.changeProgramState(program.id, isOn)
                }
            } else {
                itemView.findViewById<LabeledSwitch>(R.id.planSwitcher).gone()
                itemView.findViewById<TextView>(R.id.planSwitcherLabel).gone()
            }
        }
    }
}
