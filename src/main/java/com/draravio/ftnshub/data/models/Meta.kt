/*
 * Moshi model of a response status block: a numeric code plus error_type and error_message
 * strings, each nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Meta(
        @Json(name = "code") var code: Int?,
        @Json(name = "error_type") var errorType: String?,
        @Json(name = "error_message") var errorMessage: String?
)
