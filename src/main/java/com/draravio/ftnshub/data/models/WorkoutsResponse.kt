/*
 * Envelope for a workout list response: status code, message and a nullable list of workouts.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class WorkoutsResponse(
    @Json(name = "code")
    var code: Int?,
    @Json(name = "message")
    var message: String?,
    @Json(name = "body")
    var body: List<WorkoutDetails>?
)
