/*
 * Moshi maps a caption's JSON id, text, created_time and from keys onto these fields, each of
 * which may be null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Caption(

    @field:Json(name = "id")
    var id: String?,

    @field:Json(name = "text")
    var text: String?,

    @Json(name = "created_time")
    var createdTime: String?,

    @field:Json(name = "from")
    var from: From?

)
