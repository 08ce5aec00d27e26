/*
 * Shows a training week as expandable rows: each DayModal is a group row with the day name, and
 * its daysInfo tasks are child rows. Group binding expands the days named in listOfExpandedDays by
 * posting a delayed programmatic click, at most once per day name for the adapter's lifetime.
 * Child binding fills in the task text, shows or hides the add and video buttons, and sends taps
 * to the ProgramsActionsListener. Each listener call carries weekPosition together with the day's
 * index in listOfDays.
 */
package com.draravio.ftnshub.feature.coachaddplans.training

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramTask
import com.draravio.ftnshub.data.models.DayModal
import com.draravio.ftnshub.feature.coachaddplans.ProgramsActionsListener
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class AddTrainingAdapter(
    val weekPosition: Int,
    var listOfDays: List<DayModal> = mutableListOf(),
    private val listener: ProgramsActionsListener,
    //Names of the days that get expanded automatically when bound
    private val listOfExpandedDays: List<String> = mutableListOf()
) :
    ExpandableRecyclerViewAdapter<AddTrainingAdapter.DayViewHolder, AddTrainingAdapter.ProgramViewHolder>(listOfDays) {

    companion object {
        //False while the adapter performs a programmatic click to expand a day
        var isNormalClick: Boolean = true
    }

    //Names of the listed days this adapter has already expanded
    private val expandedOnBind = mutableSetOf<String>()

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ProgramViewHolder {
        // The parent is force-unwrapped, and attachToRoot is false because the RecyclerView
        // attaches the row itself.
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_add_exercise, parent, false)
        return ProgramViewHolder(view)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): DayViewHolder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_day_group, parent, false)
        return DayViewHolder(view)
    }

    //Group onBind
    override fun onBindGroupViewHolder(
        holder: DayViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        // Every group must be a DayModal, or this cast throws.
        holder?.onBind((group as DayModal).name, flatPosition)
    }

    //Child onBind
    override fun onBindChildViewHolder(
        holder: ProgramViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // indexOf matches by equals and returns the first match. A group not found in listOfDays
        // gives -1, and the lookup below then throws.
        val positionInList = listOfDays.indexOf(group as DayModal)
        val taskProgramListForOneDay = listOfDays[positionInList].daysInfo
        holder?.bind(positionInList, taskProgramListForOneDay, childIndex)
    }

    //Binding DayName Group Position
    inner class DayViewHolder(itemView: View) : GroupViewHolder(itemView) {

        /**
         * Only the day name is set here; the click that expands or collapses comes from
         * GroupViewHolder.
         */
        fun onBind(name: String, flatPosition: Int) {
            itemView.findViewById<TextView>(R.id.dayName).text = name

            //Expand the listed days by simulating a click on the group view
            if (listOfExpandedDays.contains(name)) {
                try {
                    // The 300 ms delay lets the group view get attached before the click.
                    // isNormalClick is false only while performClick runs its listeners
                    // synchronously. A later bind clicks no day again, and a holder that shows
                    // another day by then clicks nothing.
                    itemView.postDelayed({
                        if (itemView.findViewById<TextView>(R.id.dayName).text.toString() == name && expandedOnBind.add(name)) {
                            isNormalClick = false
                            itemView.performClick()
                            isNormalClick = true
                        }
                    }, 300)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    //Binding Group Task From group position and child position
    inner class ProgramViewHolder(itemView: View) : ChildViewHolder(itemView) {
        fun bind(
            positionInList: Int,
            taskProgramListForOneDay: List<AddProgramTask>,
            childIndex: Int
        ) {
            // childIndex must be below the size of the day's task list.
            val exerciseName = taskProgramListForOneDay[childIndex].title
            val exerciseDescription = taskProgramListForOneDay[childIndex].description
            itemView.findViewById<TextView>(R.id.exercise_name).text = exerciseName
            itemView.findViewById<TextView>(R.id.exercise_description).text = exerciseDescription

            // The listeners are set again on every bind, so a recycled holder reports the current
            // day and task rather than the ones it showed before.
            itemView.setOnClickListener {
                listener.editProgram(
                    weekPosition,
                    positionInList,
                    childIndex,
                    taskProgramListForOneDay[childIndex]
                )
            }

            // Only the last task of a day shows the add button. With 3 tasks, childIndex 2 shows
            // it and 0 and 1 hide it. The else branch hides it on a recycled row that last showed
            // a final task.
            if (childIndex == taskProgramListForOneDay.size - 1) {
                itemView.findViewById<ImageView>(R.id.btn_add_another_exercise).visible()
                itemView.findViewById<ImageView>(R.id.btn_add_another_exercise)
                    .setOnClickListener {
                        listener.onClick(weekPosition, positionInList)
                    }
            } else {
                itemView.findViewById<ImageView>(R.id.btn_add_another_exercise).gone()
            }

            // Both title and description are null-asserted, and `and` evaluates both sides, so a
            // null in either throws. The details group is hidden only when both are empty. A title
            // of "" with a description of "x" stays visible.
            if (exerciseName!!.isEmpty() and exerciseDescription!!.isEmpty()) {
                itemView.findViewById<Group>(R.id.exercise_details_group).gone()
            } else {
                itemView.findViewById<Group>(R.id.exercise_details_group).visible()
            }

            val videoId = taskProgramListForOneDay[childIndex].videoId
            // Both null and empty hide the play button.
            if (videoId.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.btn_play_video).gone()
            } else {
                itemView.findViewById<ImageView>(R.id.btn_play_video).visible()
                itemView.findViewById<ImageView>(R.id.btn_play_video)
                    .setOnClickListener {
                        // The video id is read again when the button is clicked, not taken from
                        // the value checked at bind time.
                        listener.playVideo(taskProgramListForOneDay[childIndex].videoId!!)
                    }
            }

        }
    }
}
