/*
 * Wraps a post-details reply: a code and message beside the PostBody, with every field defaulting
 * to null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class PostDetailsResponse(
    @Json(name = "code")
    val code: String? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "body")
    var body: PostBody? = null
)
