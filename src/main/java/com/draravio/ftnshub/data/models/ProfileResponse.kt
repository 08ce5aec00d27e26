/*
 * Response wrapper in which Moshi requires code, message and an ExpertProfile body, all non-null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class ProfileResponse(
    @Json(name = "code")
    var code: Int,
    @Json(name = "message")
    var message: String,
    @Json(name = "body")
    var body: ExpertProfile
)
