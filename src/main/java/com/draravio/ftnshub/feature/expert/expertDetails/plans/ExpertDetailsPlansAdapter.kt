/*
 * Binds workout plans into rows that show a title, a description, a background image and an
 * up/down vote control. Tapping a row passes the plan's id, filename and image, plus its type, to
 * ProgramActionsDelegate. Tapping a vote arrow first changes the WorkoutDetails item in place
 * through toggleVote, then redraws the icons and the count, and reports the vote through
 * WorkoutActionsDelegate. Votes are the strings "1" for up and "0" for down, always looked up for
 * currentUserId.
 */
package com.draravio.ftnshub.feature.expert.expertDetails.plans

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.WorkoutDetails
import com.draravio.ftnshub.feature.profile.programs.ProgramActionsDelegate
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.makeGenericImageUrl

/**
 * currentUserId is the key passed to every votingType and toggleVote call, so highlights and
 * toggles are worked out for this one user.
 */
class ExpertDetailsPlansAdapter(
    private val plans: List<WorkoutDetails>,
    val programActionsDelegate: ProgramActionsDelegate,
    val workoutActionsDelegate: ExpertDetailsPlansFragment.WorkoutActionsDelegate,
    val currentUserId: String) : RecyclerView.Adapter<ExpertDetailsPlansAdapter.ExpertPlanViewHolder>() {

    inner class ExpertPlanViewHolder(private val view: View):
        RecyclerView.ViewHolder(view) {

        fun bindView(workout: WorkoutDetails) {
            view.findViewById<TextView>(R.id.planTitle).text = workout.file.filename
            view.findViewById<TextView>(R.id.planDescription).text = workout.file.description
            view.findViewById<ImageView>(R.id.backgroundImage).loadImageFromUrl(makeGenericImageUrl(workout.file.image))
            handleVotes(workout, view)
            // The listener is set again on each bind and captures this row's workout, replacing
            // the one left by the plan the row showed before.
            itemView.setOnClickListener {
                programActionsDelegate.openProgramDetails(Triple(workout.file.id, workout.file.filename, workout.file.image), workout.file.type)
            }
        }

        private fun handleVotes(workout: WorkoutDetails, view: View) {
            view.findViewById<ImageView>(R.id.votePlanUp).setOnClickListener {
                // A tap on the direction the user has already chosen does nothing, so the same
                // vote is never toggled or sent twice in a row.
                if (workout.votingType(currentUserId) != "1") {
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 2)
                    // Changes the item held in plans, so the new vote is still shown when the row
                    // scrolls away and is bound again.
                    workout.toggleVote(currentUserId, "1")

                    // updating UI
                    view.findViewById<ImageView>(R.id.votePlanUp).setImageResource(R.drawable.ic_vote_up_green)
                    view.findViewById<ImageView>(R.id.votePlanDown).setImageResource(R.drawable.ic_vote_down)
                    val currentVoters = workout.votesCount()
                    view.findViewById<TextView>(R.id.votesCount).text = currentVoters.toString()
                    // The row is redrawn before the delegate is called, so the change shows at
                    // once.
                    workoutActionsDelegate.voteWorkout(workout.file.id, "1")
                }
            }

            view.findViewById<ImageView>(R.id.votePlanDown).setOnClickListener {
                if (workout.votingType(currentUserId) != "0") {
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 2)
                    workout.toggleVote(currentUserId, "0")
                    // updating UI
                    view.findViewById<ImageView>(R.id.votePlanDown).setImageResource(R.drawable.ic_vote_down_red)
                    view.findViewById<ImageView>(R.id.votePlanUp).setImageResource(R.drawable.ic_vote_up)
                    // Here the delegate is called before the count is refreshed, unlike the up
                    // branch, but both branches end in the same state.
                    workoutActionsDelegate.voteWorkout(workout.file.id, "0")
                    val currentVoters = workout.votesCount()
                    view.findViewById<TextView>(R.id.votesCount).text = currentVoters.toString()
                }
            }

            // Both icons start neutral, as a recycled row may show another plan's vote; then the
            // icon matching the user's current vote is highlighted.
            view.findViewById<ImageView>(R.id.votePlanUp).setImageResource(R.drawable.ic_vote_up)
            view.findViewById<ImageView>(R.id.votePlanDown).setImageResource(R.drawable.ic_vote_down)
            // With an empty votes list, both icons stay neutral.
            if (workout.votes.isNotEmpty()) {
                when (workout.votingType(currentUserId)) {
                    "0" -> view.findViewById<ImageView>(R.id.votePlanDown).setImageResource(R.drawable.ic_vote_down_red)
                    "1" -> view.findViewById<ImageView>(R.id.votePlanUp).setImageResource(R.drawable.ic_vote_up_green)
                    else -> {
                        view.findViewById<ImageView>(R.id.votePlanUp).setImageResource(R.drawable.ic_vote_up)
                        view.findViewById<ImageView>(R.id.votePlanDown).setImageResource(R.drawable.ic_vote_down)
                    }
                }
            }

            val votesCount = workout.votesCount().toString()
            // Number or label: a non-empty votes list with a non-zero count shows the count.
            // Otherwise, if votingType is "-1", the str_vote label is shown. Otherwise the count
            // is shown anyway, e.g. a non-empty list whose count is 0 and whose user vote is "0"
            // shows "0".
            view.findViewById<TextView>(R.id.votesCount).text =
                if (workout.votes.isNotEmpty() && workout.votesCount() != 0) {
                    votesCount
                } else if (workout.votingType(currentUserId) == "-1") {
                    itemView.context.getString(R.string.str_vote)
                } else {
                    votesCount
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpertPlanViewHolder {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_expert_details_plan, parent, false)
        return ExpertPlanViewHolder(view)
    }

    /**
     * The size follows the list given to the constructor; votes change items in place but never
     * add or remove them.
     */
    override fun getItemCount(): Int = plans.size

    override fun onBindViewHolder(holder: ExpertPlanViewHolder, position: Int) {
        holder.bindView(plans[position])
    }
}
