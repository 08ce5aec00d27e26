/*
 * Binds an expandable list in which each group is a DayModal showing its day name and each child
 * is one AddProgramTask meal from that day's daysInfo. The group holder only sets the day name,
 * while the child holder fills the meal number, title and servings and wires two callbacks on
 * ProgramsActionsListener. Taps are reported with weekPoition, the day's index in listOfDays and
 * the meal's index in that day, so the caller can locate the task it must edit or extend.
 */
package com.draravio.ftnshub.feature.coachaddplans.nutrition

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramTask
import com.draravio.ftnshub.data.models.DayModal
import com.draravio.ftnshub.feature.coachaddplans.ProgramsActionsListener
import com.draravio.ftnshub.utils.getString
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

import kotlinx.android.synthetic.main.item_add_nutrition.view.*
import kotlinx.android.synthetic.main.item_day_group.view.*

class AddNutritionAdapter(
    val weekPoition: Int,
    var listOfDays: List<DayModal>,
    private val listener: ProgramsActionsListener
) :
    ExpandableRecyclerViewAdapter<AddNutritionAdapter.DayViewHolder, AddNutritionAdapter.ProgramViewHolder>(
        listOfDays
    ) {

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): DayViewHolder {

        val view: View = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.item_day_group, parent, false)

        return DayViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ProgramViewHolder {
        val view: View = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.item_add_nutrition, parent, false)

        return ProgramViewHolder(view)
    }

    override fun onBindGroupViewHolder(holder: DayViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {

        holder?.onBind((group as DayModal).name)
    }

    override fun onBindChildViewHolder(holder: ProgramViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // The group passed in must be an element of listOfDays. Its index found here is the day
        // position that is handed to the listener, so reassigning listOfDays must keep the
        // adapter's groups in step with it.
        val pos = listOfDays.indexOf(group as DayModal)
        val taskProgramList = listOfDays[pos].daysInfo
        holder?.bind(pos, taskProgramList, childIndex)
    }

    class DayViewHolder(itemView: View) : GroupViewHolder(itemView) {
        fun onBind(name: String) {
            itemView.dayName.text = name
        }
    }

    inner class ProgramViewHolder(itemView: View) : ChildViewHolder(itemView) {
        fun bind(
            positionInList: Int,
            taskProgramListForOneDay: List<AddProgramTask>,
            childIndex: Int
        ) {
            val mealTitle = taskProgramListForOneDay[childIndex].title
            val mealServings = taskProgramListForOneDay[childIndex].description
            // childIndex is zero-based, so the label is one-based: the first meal (index 0) is
            // shown as meal 1.
            itemView.meal_number.text =
                String.format(itemView.getString(R.string.template_meal_number), childIndex + 1)
            itemView.meal_name_container.text = mealTitle
            itemView.meal_quantity_container.text = mealServings
            // The click lambda captures this bind's indices and task, and each rebind of a
            // recycled holder installs a new one in its place.
            itemView.setOnClickListener {
                listener.editProgram(
                    weekPoition,
                    positionInList,
                    childIndex,
                    taskProgramListForOneDay[childIndex]
                )
            }

            // Only the last meal of a day offers the add button. With 3 meals, only childIndex 2
            // shows it. The else branch is needed because recycled holders may still have it
            // visible.
            if (childIndex == taskProgramListForOneDay.size - 1) {


                itemView.btn_add_another_meal.visible()

                itemView.btn_add_another_meal.setOnClickListener {


                    listener.onClick(weekPoition, positionInList)
                }


            } else {
                itemView.btn_add_another_meal.gone()

            }

            // The details are hidden only when both title and servings are empty. `and` evaluates
            // both sides, so both must be non-null here.
            if (mealTitle!!.isEmpty() and mealServings!!.isEmpty()) {
                itemView.meal_details_group.gone()
            } else {
                itemView.meal_details_group.visible()
            }


        }
    }
}
