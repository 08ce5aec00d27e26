package com.draravio.ftnshub.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Tells every screen that observes it that tips or free workouts changed on another screen. A
 * screen that starts observing later is not told of earlier changes.
 */
object StateChangesManager {

    private class Change : MutableLiveData<Boolean>() {
        private var count = 0

        override fun observe(owner: LifecycleOwner, observer: Observer<in Boolean>) {
            val seen = count
            super.observe(owner, Observer { if (count > seen) observer.onChanged(it) })
        }

        override fun setValue(value: Boolean?) {
            count++
            super.setValue(value)
        }
    }

    private val tipState = Change()
    private val workoutState = Change()

    val tipChangeState: LiveData<Boolean> = tipState
    val workoutChangeState: LiveData<Boolean> = workoutState

    fun updateTipState() {
        tipState.value = true
    }

    fun updateWorkoutState() {
        workoutState.value = true
    }
}
