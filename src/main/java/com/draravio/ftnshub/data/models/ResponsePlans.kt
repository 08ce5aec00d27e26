/*
 * Moshi model for a response with a code, a message and a list of ProfilePlan entries.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class ResponsePlans(
    @field:Json(name = "code") var code: Int?,
    @field:Json(name = "message") var message: String?,
    @field:Json(name = "body") var body: List<ProfilePlan>?
)
