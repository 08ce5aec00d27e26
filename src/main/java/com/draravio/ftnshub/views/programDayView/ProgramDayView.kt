/*
 * Hosts a single list of a week's days and inflates its own layout into itself at construction.
 * Nothing is listed until initView is called. That call converts the week through weekToDaysMapper
 * and hands the days, the child type, the free-workout flag and the delegate to a
 * DaysRecyclerAdapter.
 */
package com.draravio.ftnshub.views.programDayView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramWeek
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsFragment
import com.draravio.ftnshub.utils.weekToDaysMapper
import kotlinx.android.synthetic.main.view_program_day.view.*

class ProgramDayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 1
) :
    RelativeLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * These values are passed as childType to the adapter; CHILD_MEAL selects meal rows, and
         * any other value selects exercise rows.
         */
        const val CHILD_EXERCISE = 1
        const val CHILD_MEAL = 2
    }

    init {
        View.inflate(context, R.layout.view_program_day, this)
    }

    fun initView(
        childType: Int,
        actionsDelegate: ProgramDetailsFragment.ProgramActionsDelegate,
        weekItem: AddProgramWeek,
        isFreeWorkout: Boolean
    ) {
        daysList.apply {
            this.layoutManager = LinearLayoutManager(this.context)
            this.adapter = DaysRecyclerAdapter(weekToDaysMapper(weekItem), childType, isFreeWorkout, actionsDelegate)
            // Nested scrolling is turned off so that an enclosing scrolling parent handles the
            // scrolling instead of this list.
            isNestedScrollingEnabled = false
        }
    }

}
