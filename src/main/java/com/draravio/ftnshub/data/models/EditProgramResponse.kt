/*
 * Moshi response carrying a message, a numeric code and an optional list of AddProgramWeek entries
 * in body.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class EditProgramResponse(
    @Json(name = "message")
    var message: String?,
    @Json(name = "code")
    var code: Int?,
    @Json(name = "body")
    var body: List<AddProgramWeek>?
)
