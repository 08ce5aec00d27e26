/*
 * Maps a post's JSON keys onto nullable String fields for Moshi and makes it Parcelable for
 * passing between components.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Post(
    @Json(name = "id")
    var id: String?,
    @Json(name = "type")
    var type: String?,
    @Json(name = "media_url")
    var mediaUrl: String?,
    @Json(name = "thumbnail")
    var thumbnail: String?,
    @Json(name = "is_insta")
    var isInsta: String?,
    @Json(name = "user_id")
    var userId: String?
) : Parcelable

/**
 * TimelineData is an alias of Post, not a separate type.
 */
typealias TimelineData = Post
