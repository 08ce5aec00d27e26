/*
 * Holds a response's numeric code, message and plain string body, all nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class VideoResponseBody (
    @field:Json(name = "code") var code: Int?,
    @field:Json(name = "message") var message: String?,
    @field:Json(name = "body") var body: String?
)
