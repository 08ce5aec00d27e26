/*
 * Wraps a notification list reply: a code and message, with the entries under "body".
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * Every field defaults to null, so an absent key leaves it null.
 */
data class NotificationListResponse(
    @Json(name = "code")
    val code: String? = null,

    @Json(name = "message")
    val message: String? = null,

    @Json(name = "body")
    var body: List<NotificationInfo>? = null,
)
