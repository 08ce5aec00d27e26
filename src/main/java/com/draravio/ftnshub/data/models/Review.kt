/*
 * Moshi model for one review. Every field is a nullable string, including rating and the dates,
 * and the nested User object holds the reviewer.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Review(
    @field:Json(name = "id") var id: String?,
    @Json(name = "user_id") var userId: String?,
    @Json(name = "user2id") var user2Id: String?,
    @field:Json(name = "review") var review: String?,
    @field:Json(name = "rating") var rating: String?,
    @field:Json(name = "status") var status: String?,
    @field:Json(name = "created") var created: String?,
    @field:Json(name = "modified") var modified: String?,
    @Json(name = "User") var user: ReviewUser?

)
