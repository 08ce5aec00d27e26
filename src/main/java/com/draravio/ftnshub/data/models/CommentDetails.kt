/*
 * Moshi model of one comment; every field is nullable and defaults to null, so any JSON key that
 * is absent stays null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class CommentDetails(
    @Json(name = "created_time")
    var createdTime: String? = null,
    @Json(name = "text")
    var text: String? = null,
    @Json(name = "from")
    var from: From? = null,
    @Json(name = "id")
    var id: String? = null
)
