/*
 * Home view entry carrying optional workout details, which are null by default.
 */
package com.draravio.ftnshub.data.models

class HomeFreeWorkout(
    val profilePlan: WorkoutDetails? = null
) : HomeViews()
