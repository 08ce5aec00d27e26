/*
 * Carries the fullname and image nested under a notification's "user" key.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class NotificationUser (
    @Json(name = "fullname")
    var fullname: String?,

    @Json(name = "image")
    var image: String?
)
