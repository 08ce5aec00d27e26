/*
 * Holds one comment as mapped from JSON keys by Moshi, with every property nullable, and
 * implements Parcelable so it can be passed through a Parcel.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewComment(
    @field:Json(name = "id")
    var id: String?,
    @field:Json(name = "user_id")
    var user_id: String?,
    @field:Json(name = "post_id")
    var post_id: String?,
    @field:Json(name = "comment")
    var comment: String?,
    @field:Json(name = "fav_count")
    var fav_count: String?,
    @field:Json(name = "status")
    var status: String?,
    @field:Json(name = "created")
    var created: String?,
    @field:Json(name = "modified")
    var modified: String?,
    @Json(name = "User")
    var user: NewUser?,
    @Json(name = "Reply")
    var reply: List<Reply>? = null,
    @field:Json(name = "Replies")
    var Replies: String?,
    @field:Json(name = "is_like")
    var is_like: String?

) : Parcelable
