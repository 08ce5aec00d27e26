package com.draravio.ftnshub.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells every screen that observes it that tips or free workouts changed on another screen.
 */
object StateChangesManager {

    private val tipState = MutableLiveData<Boolean>()
    private val workoutState = MutableLiveData<Boolean>()

    val tipChangeState: LiveData<Boolean> = tipState
    val workoutChangeState: LiveData<Boolean> = workoutState

    fun updateTipState() {
        tipState.value = true
    }

    fun updateWorkoutState() {
        workoutState.value = true
    }
}
