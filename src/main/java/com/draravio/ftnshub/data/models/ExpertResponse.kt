/*
 * Envelope for an expert list reply: status code and message, the body as experts, total_pages for
 * paging, my_id and image_url, all nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class ExpertResponse(

    @field:Json(name = "code")
    var code: Int?,

    @field:Json(name = "message")
    var message: String?,

    @Json(name = "body")
    var experts: List<Expert>?,

    @Json(name = "total_pages")
    var totalPages: Int?,

    @Json(name = "my_id")
    var myId: String?,

    @Json(name = "image_url")
    var imageUrl: String?
)
