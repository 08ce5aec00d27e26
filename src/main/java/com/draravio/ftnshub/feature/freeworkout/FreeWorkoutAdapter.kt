/*
 * Drives a RecyclerView that lists free workouts under one fixed title row. Position 0 is always
 * the title, and every later position maps to freeWorkoutGroup[position - 1], so the row count is
 * the list size plus one. Body rows show coach and workout file data, and tapping the image hands
 * the file to programActionsDelegate. Vote taps change the WorkoutDetails object in place, then
 * redraw the icons and count and report the vote to workoutActionsDelegate. currentUserId is the
 * key used both to read and to toggle this user's vote.
 */
package com.draravio.ftnshub.feature.freeworkout

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.WorkoutDetails
import com.draravio.ftnshub.feature.expert.expertDetails.plans.ExpertDetailsPlansFragment
import com.draravio.ftnshub.feature.profile.programs.ProgramActionsDelegate
import com.draravio.ftnshub.utils.ViewUtil
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.makeGenericImageUrl

class FreeWorkoutAdapter(
    private var freeWorkoutGroup: List<WorkoutDetails>,
    private val programActionsDelegate: ProgramActionsDelegate,
    private val workoutActionsDelegate: ExpertDetailsPlansFragment.WorkoutActionsDelegate,
    private val currentUserId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type tags returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the two values only need to differ.
     */
    companion object {
        const val TYPE_TITLE = 34
        const val TYPE_BODY = 21
    }

    /**
     * getItemViewType only returns the two constants, so the else branch that throws is reached
     * only if a type is added there without a matching case here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_BODY -> BodyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_free_workout_home, parent, false)
            )
            TYPE_TITLE -> TitleViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_recycler_title, parent, false)
            )
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the title row, so an empty list still yields one row that holds only
        // the title.
        return freeWorkoutGroup.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // Subtracting one skips the title row: with three workouts, positions 1, 2 and 3 bind
            // elements 0, 1 and 2.
            TYPE_BODY -> (holder as BodyViewHolder).bind(freeWorkoutGroup[position - 1])
            TYPE_TITLE -> (holder as TitleViewHolder).bind()
        }
    }

    /**
     * Only position 0 is the title; every other position, including any past the list, is treated
     * as a body row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_TITLE
            else -> TYPE_BODY
        }
    }

    /**
     * Holds no data; it always shows the same two string resources.
     */
    class TitleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            view.findViewById<TextView>(R.id.recycler_title).setText(R.string.str_free_workout)
            view.findViewById<TextView>(R.id.recycler_text).setText(R.string.str_free_workout_desc)
        }
    }

    /**
     * Declared inner so bind and the click listeners can reach the adapter's delegates and
     * currentUserId.
     */
    inner class BodyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(workout: WorkoutDetails) {
            view.findViewById<ImageView>(R.id.coach_image_view).loadImageFromUrl(workout.user.imageUrl, placeHolder = R.drawable.expert_placeholder)
            view.findViewById<TextView>(R.id.coach_name).text = workout.user.fullname
            // Joins the coach's subtypes with " & ", so ["Yoga", "Pilates"] shows "Yoga &
            // Pilates", and falls back to the trainer string when the list is null or empty.
            view.findViewById<TextView>(R.id.coach_desc).text =
                workout.user.subType?.takeIf { it.isNotEmpty() }?.joinToString(" & ") ?: view.context.getString(R.string.str_trainer)
            view.findViewById<ImageView>(R.id.exercise_background_image).loadImageFromUrl(
                makeGenericImageUrl(workout.file.image)
            )
            view.findViewById<TextView>(R.id.exercise_name).text = workout.file.filename
            view.findViewById<TextView>(R.id.exercise_desc_first).text = workout.file.description

            handleVotes(workout, view)

            // Passes the file id, name and image as a Triple, with the file type as a separate
            // argument.
            view.findViewById<ImageView>(R.id.exercise_background_image).setOnClickListener {
                programActionsDelegate.openProgramDetails(
                    Triple(workout.file.id, workout.file.filename, workout.file.image),
                    workout.file.type
                )
            }
        }

        /**
         * Called on every bind. Setting the listeners again replaces those from an earlier bind,
         * so a recycled holder never votes on the workout it showed before. After the listeners
         * are set, the icons and count are restored from the model.
         */
        private fun handleVotes(workout: WorkoutDetails, itemView: View) {
            // Upvote button click handler
            itemView.findViewById<ImageView>(R.id.btn_vote_up).setOnClickListener { view ->
                // Check if current user hasn't already upvoted this workout
                val votingType = "1"
                // A tap on an upvote that is already active does nothing. Only a change from no
                // vote or a downvote toggles the model, plays haptics, redraws and notifies the
                // delegate.
                if (workout.votingType(currentUserId) != votingType) {

                    // Provide haptic feedback
                    view.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                    )

                    // Toggle the vote
                    workout.toggleVote(currentUserId, votingType)

                    // Update UI to show upvote is active
                    itemView.findViewById<ImageView>(R.id.btn_vote_up)
                        .setImageResource(R.drawable.ic_vote_up_green)
                    // Clears the downvote icon so that only one direction looks active after the
                    // switch.
                    itemView.findViewById<ImageView>(R.id.btn_vote_down)
                        .setImageResource(R.drawable.ic_vote_down)

                    // Update displayed vote count
                    itemView.findViewById<TextView>(R.id.votes_number)
                        .text = workout.votesCount().toString()

                    // Notify the delegate of the vote
                    workoutActionsDelegate.voteWorkout(workout.file.id, votingType)

                    // Play spring animation
                    ViewUtil.playSpringAnimation(view!!, -25f)
                }
            }

            // Downvote button click handler
            itemView.findViewById<ImageView>(R.id.btn_vote_down).setOnClickListener { view ->
                // Check if current user hasn't already downvoted this workout
                val votingType = "0"
                // Mirrors the upvote guard for "0". The count is redrawn from the same changed
                // model, so updating it after the delegate call shows the same number.
                if (workout.votingType(currentUserId) != votingType) {

                    // Provide haptic feedback
                    view.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                    )

                    // Toggle the vote
                    workout.toggleVote(currentUserId, votingType)

                    // Update UI to show downvote is active
                    itemView.findViewById<ImageView>(R.id.btn_vote_down)
                        .setImageResource(R.drawable.ic_vote_down_red)
                    itemView.findViewById<ImageView>(R.id.btn_vote_up)
                        .setImageResource(R.drawable.ic_vote_up)

                    // Notify the delegate of the vote
                    workoutActionsDelegate.voteWorkout(workout.file.id, votingType)

                    // Update vote count display
                    itemView.findViewById<TextView>(R.id.votes_number)
                        .text = workout.votesCount().toString()

                    // Play spring animation
                    ViewUtil.playSpringAnimation(view!!, 25f)

                }
            }

            // Restore vote UI state based on user's current vote, from the plain icons, as a
            // recycled holder may still show another workout's vote
            itemView.findViewById<ImageView>(R.id.btn_vote_up).setImageResource(R.drawable.ic_vote_up)
            // After this reset, a workout with no votes keeps both plain icons, because the block
            // below is skipped.
            itemView.findViewById<ImageView>(R.id.btn_vote_down).setImageResource(R.drawable.ic_vote_down)
            if (workout.votes.isNotEmpty()) {
                // "0" marks this user's downvote and "1" an upvote. Any other value, such as "-1",
                // falls to the else branch and leaves both icons plain.
                when (workout.votingType(currentUserId)) {
                    "0" -> itemView.findViewById<ImageView>(R.id.btn_vote_down)
                        .setImageResource(R.drawable.ic_vote_down_red)
                    "1" -> itemView.findViewById<ImageView>(R.id.btn_vote_up)
                        .setImageResource(R.drawable.ic_vote_up_green)
                    else -> {
                        // Reset both buttons to default state
                        itemView.findViewById<ImageView>(R.id.btn_vote_up)
                            .setImageResource(R.drawable.ic_vote_up)
                        itemView.findViewById<ImageView>(R.id.btn_vote_down)
                            .setImageResource(R.drawable.ic_vote_down)
                    }
                }
            }

            // Display vote count, or the vote prompt when there is no count and voting type is "-1"
            val votesCountString = workout.votesCount().toString()
            itemView.findViewById<TextView>(R.id.votes_number).text =
                when {
                    // A non-empty vote list with a nonzero count always shows the number.
                    workout.votes.isNotEmpty() && workout.votesCount() != 0 ->
                        votesCountString

                    // Otherwise, a user whose vote reads "-1" sees the vote prompt instead of a
                    // count of 0. Any other vote value shows the number as it stands.
                    workout.votingType(currentUserId) == "-1" ->
                        itemView.context.getString(R.string.str_vote)

                    else -> votesCountString
                }
        }
    }

}
