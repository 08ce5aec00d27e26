/*
 * Carries a numeric code and message with a nullable list of wrapped top experts.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class TopExpertsResponse(
    @field:Json(name = "code")
    var code: Int?,
    @field:Json(name = "message")
    var message: String?,
    @Json(name = "body")
    var experts: List<TopExpertWrapper>?
)
