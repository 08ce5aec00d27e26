/*
 * Holds an expert's id, full name and image URL, each nullable, as read from JSON.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class TopExpert(
    @field:Json(name = "id")
    var id: String?,
    @field:Json(name = "fullname")
    var fullname: String?,
    @Json(name = "image_url")
    var image: String?
)
