package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * The "body" key holds the expert list, and every field is nullable.
 */
class ExpertResponse(

    @field:Json(name = "code")
    var code: Int?,

    @field:Json(name = "message")
    var message: String?,

    @field:Json(name = "body")
    var experts: List<Expert>?,

    @field:Json(name = "total_pages")
    var totalPages: Int?,

    @field:Json(name = "my_id")
    var myId: String?,

    @field:Json(name = "image_url")
    var imageUrl: String?
)
