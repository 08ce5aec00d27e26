/*
 * Shows each program week as a row with a title and a collapsible inner list of days, and builds
 * that inner list with a training or nutrition adapter chosen by planType. Each row's day adapter
 * gets the same ProgramsActionsListener, so actions inside a day go straight to the screen. The
 * screen adds or replaces weeks through addWeek and updateWeek and passes in the map of expanded
 * days that later binds will use.
 */
package com.draravio.ftnshub.feature.coachaddplans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramWeek
import com.draravio.ftnshub.data.models.DayModal
import com.draravio.ftnshub.feature.coachaddplans.nutrition.AddNutritionAdapter
import com.draravio.ftnshub.feature.coachaddplans.training.AddTrainingAdapter
import com.draravio.ftnshub.utils.ViewUtil
import com.draravio.ftnshub.utils.weekToDaysMapper
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import kotlinx.android.synthetic.main.item_create_week.view.*

class WeeksRecyclerAdapter(
    private val planType: Int,
    private val weeksList: MutableList<AddProgramWeek> = mutableListOf(),
    val listener: ProgramsActionsListener) : RecyclerView.Adapter<WeeksRecyclerAdapter.WeekViewHolder>() {

    // Maps a week position to the names of the days expanded in that week. Each addWeek or
    // updateWeek call replaces the whole map, and an omitted argument resets it to empty. Only
    // training adapters receive it.
    private var listOfExpandedDays: MutableMap<Int, MutableList<String>> = mutableMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_create_week, parent, false)
        return WeekViewHolder(view)
    }


    fun addWeek(newWeek: AddProgramWeek, expandedDays: MutableMap<Int, MutableList<String>> = mutableMapOf()) {
        listOfExpandedDays = expandedDays
        weeksList.add(newWeek)
        // The new week is always appended, so its index is the old size, for example 3 when three
        // weeks existed.
        notifyItemInserted(weeksList.size - 1)
    }

    fun updateWeek(changedWeekPosition: Int, newWeek: AddProgramWeek, expandedDays: MutableMap<Int, MutableList<String>> = mutableMapOf()) {
        listOfExpandedDays = expandedDays
        // Removing and reinserting at the same index keeps every other week's position unchanged,
        // so notifyItemChanged rebinds only this row. An index outside 0 until size throws.
        weeksList.removeAt(changedWeekPosition)
        weeksList.add(changedWeekPosition, newWeek)
        notifyItemChanged(changedWeekPosition)
    }

    override fun getItemCount(): Int {
        return weeksList.size
    }

    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        // Titles come from position and not from the week data, so position 0 shows "Week 1".
        holder.onBind(position, "Week ${position+1}", weeksList[position])
    }


    inner class WeekViewHolder(view:View): RecyclerView.ViewHolder(view){

        fun onBind(weekPosition: Int, weekName: String, programWeek: AddProgramWeek) {

            itemView.weekName.text = weekName

            // A zero duration applies the stored state at once, because a recycled holder may
            // still show the previous week's expansion.
            if (programWeek.isExpanded) ViewUtil.expand(itemView.expandable_recyclerView, 0)
            else ViewUtil.collapse(itemView.expandable_recyclerView, 0)

            val daysAdapter = when (planType) {
                1 -> {
                    val trainingRVAdapter =
                            AddTrainingAdapter(weekPosition,
                                    weekToDaysMapper(programWeek).toMutableList(),
                                    listener, listOfExpandedDays[weekPosition] ?: mutableListOf())

                    // Both expanding and collapsing a day are reported through onExpanded
                    trainingRVAdapter.setOnGroupExpandCollapseListener(object: GroupExpandCollapseListener {

                        // The cast fails for any group that is not a DayModal.
                        override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                            listener.onExpanded(weekPosition, (group as DayModal).name)
                        }

                        override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                            listener.onExpanded(weekPosition, (group as DayModal).name)
                        }
                    })
                    trainingRVAdapter
                }
                2 -> {
                    AddNutritionAdapter(weekPosition, weekToDaysMapper(programWeek), listener)
                }
                else ->
                    AddTrainingAdapter(weekPosition,
                            weekToDaysMapper(programWeek).toMutableList(),
                            listener, listOfExpandedDays[weekPosition] ?: mutableListOf())

            }
            itemView.expandable_recyclerView.apply {
                // Turning this off stops the inner list from taking part in nested scrolling, so
                // scrolls go to the outer list.
                isNestedScrollingEnabled = false
                adapter = daysAdapter
            }

            itemView.setOnClickListener {
                // Flipping the model's flag, and not only the view, makes later rebinds restore
                // the same state.
                programWeek.isExpanded = !programWeek.isExpanded
                if (programWeek.isExpanded) ViewUtil.expand(itemView.expandable_recyclerView, 300)
                else ViewUtil.collapse(itemView.expandable_recyclerView, 300)
            }
        }

        // Index of the day within the week, starting with Sunday
        private fun getDayPosition(group: ExpandableGroup<*>?) =
                when ((group as DayModal).name) {
                    "Sunday" -> 0
                    "Monday" -> 1
                    "Tuesday" -> 2
                    "Wednesday" -> 3
                    "Thursday" -> 4
                    "Friday" -> 5
                    "Saturday" -> 6
                    else -> 0
                }
    }
}
