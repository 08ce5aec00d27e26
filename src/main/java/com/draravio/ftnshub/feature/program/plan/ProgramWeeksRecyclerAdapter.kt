/*
 * Shows a program's weeks as a list, one row per week, labelled by its position. addItems replaces
 * the whole list and redraws every row. Each bound row passes its week, the adapter's type and
 * delegate, and the free-workout flag to the row's programDays view through initView.
 */
package com.draravio.ftnshub.feature.program.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramWeek

import kotlinx.android.synthetic.main.item_program_week.view.*

class ProgramWeeksRecyclerAdapter(
    private val weeksList: MutableList<AddProgramWeek> = mutableListOf(),
    val type: Int,
    private val isFreeWorkout: Boolean = false,
    val delegate: ProgramDetailsFragment.ProgramActionsDelegate
) : RecyclerView.Adapter<ProgramWeeksRecyclerAdapter.WeekViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_program_week, parent, false)
        return WeekViewHolder(view)
    }

    // The list is cleared before adding, so repeated calls never accumulate weeks. The new
    // elements are copied into weeksList, which the adapter keeps as its own list.
    fun addItems(newWeeks : List<AddProgramWeek>){
        weeksList.clear()
        weeksList.addAll(newWeeks)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = weeksList.size

    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        // Labels are 1-based, so position 0 shows "Week 1" and position 2 shows "Week 3".
        val weekNumber = position + 1
        holder.onBind("Week $weekNumber", weeksList[position], isFreeWorkout)
    }

    inner class WeekViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun onBind(weekName: String, weekItem: AddProgramWeek, isFreeWorkout: Boolean) {
            itemView.weekName.text = weekName
            // type and delegate belong to the adapter, so every week row shares the
            // same ones.
            itemView.programDays.initView(type, delegate, weekItem, isFreeWorkout)
        }
    }
}
