/*
 * Moshi model for the reviewer nested in a Review, holding an id, a name and an image.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class ReviewUser(
    @field:Json(name = "id") var id: String?,
    @Json(name = "fullname") var fullName: String?,
    @field:Json(name = "image") var image: String?

)
