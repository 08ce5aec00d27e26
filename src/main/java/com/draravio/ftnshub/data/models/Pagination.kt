/*
 * Carries the next-page URL and max id, either of which may be null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Pagination(
    @Json(name = "next_url")
    var nextUrl: String?,
    @Json(name = "next_max_id")
    var nextMaxId: String?
)
