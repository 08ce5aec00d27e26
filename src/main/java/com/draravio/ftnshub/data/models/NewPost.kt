/*
 * Holds one post decoded by Moshi from JSON and passed between Android components as a Parcelable.
 * Each property is mapped to its snake_case key, and the poster is nested as a NewUser.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Every value is a nullable String, even counts and flags, so callers must parse numbers and
 * yes/no values themselves.
 */
@Parcelize
data class NewPost(
    @field:Json(name = "id")
    var id: String?,
    @field:Json(name = "user_id")
    var user_id: String?,
    @field:Json(name = "type")
    var type: String?,
    @field:Json(name = "media_url")
    var media_url: String?,
    @field:Json(name = "created")
    var created: String?,
    @field:Json(name = "fav_count")
    var fav_count: String?,
    @field:Json(name = "thumbnail")
    var thumbnail: String?,
    @field:Json(name = "text")
    var text: String?,
    @field:Json(name = "is_insta")
    var is_insta: String?,
    @field:Json(name = "is_like")
    var is_like: String?,
    @field:Json(name = "comment_count")
    var comment_count: String?,
    @Json(name = "User")
    var user: NewUser?
) : Parcelable
