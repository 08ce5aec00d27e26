/*
 * Wraps a list of tips from the API together with its string code and message.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class TipsResponse(
        @field:Json(name = "code")
        val code: String,

        @field:Json(name = "message")
        val message: String,

        @field:Json(name = "body")
        val body: List<TipsContent>
)
