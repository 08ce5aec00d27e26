/*
 * Moshi-mapped user record; each @Json name renames a snake_case key, and every field accepts
 * null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class PremiumUser (
    @Json(name = "id")
    var id: String?,
    @Json(name = "fullname")
    var fullName : String?,
    @Json(name = "image_url")
    var imageUrl : String?,
    @Json(name = "booking_id")
    var bookingId: String?
)
