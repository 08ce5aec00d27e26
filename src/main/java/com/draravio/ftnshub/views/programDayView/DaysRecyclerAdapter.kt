/*
 * Shows a list of days as expandable groups: each day's header holds its name and opens to one row
 * per task in that day. One child layout is chosen for the whole list from childType, so a list
 * shows either meal rows or exercise rows, never both. Each child is bound from the DayModal
 * group's daysInfo at the child index. Exercise rows forward video, note, weight and completion
 * clicks to actionsDelegate. The holders are inner classes so their click handlers can reach the
 * delegate and call notifyDataSetChanged on this adapter.
 */
package com.draravio.ftnshub.views.programDayView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramTask
import com.draravio.ftnshub.data.models.DayModal
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsFragment
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.utils.NetworkUtil
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import kotlinx.android.synthetic.main.item_day_group.view.*
import kotlinx.android.synthetic.main.item_meal.view.*
import kotlinx.android.synthetic.main.layout_day_child_info.view.*

class DaysRecyclerAdapter(private val listOfDays: List<DayModal>,
                          private val childType: Int,
                          private val isFreeWorkout: Boolean,
                          val actionsDelegate: ProgramDetailsFragment.ProgramActionsDelegate) :
    ExpandableRecyclerViewAdapter<DaysRecyclerAdapter.DayViewHolder, ChildViewHolder>(listOfDays) {

    // Every group header uses the same day layout; viewType is not consulted.
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): DayViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_day_group, parent, false)
        return DayViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ChildViewHolder {
        // Only CHILD_MEAL gets the meal layout; CHILD_EXERCISE and any other value fall back to
        // the exercise layout, so an unexpected childType still yields an exercise row.
        return when (childType) {
            ProgramDayView.CHILD_MEAL -> {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_meal, parent, false)
                MealViewHolder(view)
            }
            ProgramDayView.CHILD_EXERCISE -> {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.layout_day_child_info, parent, false)
                ExerciseViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.layout_day_child_info, parent, false)
                ExerciseViewHolder(view)
            }
        }


    }

    // The holder's class, fixed by childType when it was created, decides how a child is bound.
    // The group must be a DayModal and the child at childIndex an AddProgramTask, otherwise the
    // cast throws.
    override fun onBindChildViewHolder(
        holder: ChildViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        when (holder) {
            is MealViewHolder -> {
                // Meals are titled by their position within the day, so childIndex 0 reads "meal
                // 1" and childIndex 2 reads "meal 3".
                holder.onBind((group as DayModal).daysInfo[childIndex] as AddProgramTask, "meal " + (childIndex + 1))
            }
            is ExerciseViewHolder -> {
                holder.onBind((group as DayModal).daysInfo[childIndex] as AddProgramTask, isFreeWorkout)
            }

        }
    }

    override fun onBindGroupViewHolder(holder: DayViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        // The header shows only the day's name; a group that is not a DayModal throws on the cast.
        holder?.onBind((group as DayModal).name)
    }

    inner class DayViewHolder(view: View) : GroupViewHolder(view) {
        fun onBind(name: String) {
            itemView.dayName.text = name
        }
    }

    inner class ExerciseViewHolder(view: View) : ChildViewHolder(view) {
        fun onBind(exercise: AddProgramTask, isFreeWorkout: Boolean) {
            itemView.exerciseName.text = exercise.title
            itemView.exerciseDesc.text = exercise.description
            val videoId = exercise.videoId
            // A null videoId and an empty one both hide the icon. Visibility is set on every path
            // because a recycled holder may still show the icon from an earlier exercise.
            if (videoId != null) {
                if (videoId.isNotEmpty()) {
                    itemView.videoIcon.visible()
                    itemView.videoIcon.setOnClickListener {
                        // open the exercise video
                        actionsDelegate.openVideo(videoId)
                    }
                } else {
                    itemView.videoIcon.gone()
                }
            } else {
                itemView.videoIcon.gone()
            }
            when {
                // Only the exact status "1" shows the check mark; null or any other string shows
                // the empty circle.
                exercise.completionStatus != null -> {
                    itemView.weightCheckedMark.setImageDrawable(
                        when (exercise.completionStatus!!) {
                            "1" -> {
                                ContextCompat.getDrawable(itemView.context, R.drawable.ic_checked)
                            }
                            else -> {
                                ContextCompat.getDrawable(itemView.context, R.drawable.circle_shape)
                            }
                        }
                    )
                }
                else -> {
                    itemView.weightCheckedMark.setImageDrawable(
                        ContextCompat.getDrawable(itemView.context, R.drawable.circle_shape)
                    )
                }
            }
            // free workouts hide the user's actions; otherwise he can see
            // "add note", "add weight" and the button that marks the item as checked
            if (isFreeWorkout) {
                itemView.free_workout_group.gone()
            } else {
                itemView.free_workout_group.visible()
                // click on add weight text
                itemView.addWeightText.setOnClickListener {
                    // clicking add weight or add note does not mark the item as checked,
                    // the user can only set note and weight
                    actionsDelegate.addNoteAndWeight(exercise.id!!, exercise.title!!,exercise.description!!)
                }
                // click on add note text
                itemView.addNoteText.setOnClickListener {
                    // Both texts make the same call. The exercise's id, title and description must
                    // be non-null when clicked, or the !! throws.
                    actionsDelegate.addNoteAndWeight(exercise.id!!, exercise.title!!,exercise.description!!)
                }
                // if network connected then clicking on circle will mark item as checked
                // and report it through the delegate
                if (NetworkUtil.isNetworkConnected(itemView.context)) {
                    // The completion listener is attached only if the network is connected at the
                    // moment this row is bound.
                    itemView.weightCheckedMark.setOnClickListener {
                        // Any status but "1" (the empty circle) reports through updateItem; a
                        // "1" stays "1" without calling the delegate.
                        exercise.completionStatus = if (exercise.completionStatus != "1") {
                            actionsDelegate.updateItem(exercise.id!!)
                            ContextCompat.getDrawable(itemView.context, R.drawable.ic_checked)
                            "1"
                        } else {
                            "1"
                        }
                        // Rebinding every row redraws this mark from the stored status "1", so the
                        // check icon appears through the completionStatus branch above rather than
                        // from the drawable fetched in the click handler.
                        notifyDataSetChanged()
                    }
                }

            }
        }

    }

    inner class MealViewHolder(view: View) : ChildViewHolder(view) {
        fun onBind(meal: AddProgramTask, mealName: String) {
            itemView.mealTitle.text = mealName
            // A reused holder still shows its last meal, so its rows are cleared first.
            itemView.itemsNameContainer.removeAllViews()
            itemView.itemsQuantityContainer.removeAllViews()
            val layoutInflater = LayoutInflater.from(itemView.context)

            // Each meal adds exactly one row to each column: the task title in the name column and
            // its description in the quantity column.
            val itemsName =
                layoutInflater.inflate(
                    R.layout.view_text_view,
                    itemView.itemsNameContainer,
                    false
                ) as TextView
            itemsName.text = meal.title
            itemView.itemsNameContainer.addView(itemsName)

            val itemsDesc =
                layoutInflater.inflate(
                    R.layout.view_text_view,
                    itemView.itemsNameContainer,
                    false
                ) as TextView
            itemsDesc.text = meal.description
            itemView.itemsQuantityContainer.addView(itemsDesc)


        }
    }


}
