/*
 * Holds a parsed JSON reply made of nullable code, message and body fields.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class VideoUrlResponse(
    @Json(name = "code")
    var code: Int?,
    @Json(name = "message")
    var message: String?,
    @Json(name = "body")
    var body: String?,
)
