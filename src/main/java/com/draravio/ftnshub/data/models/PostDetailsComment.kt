/*
 * Describes one comment on a post as Moshi decodes it. Counts, status and timestamps are kept as
 * raw strings, and the commenting user is nested. It is Parcelable for passing between components.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * Reply and Replies map to distinct JSON keys. is_like defaults to "0" when a constructor call
 * omits it.
 */
@Parcelize
data class PostDetailsComment(
    @Json(name = "id")
    var id: String?,
    @Json(name = "user_id")
    var user_id: String?,
    @Json(name = "post_id")
    var post_id: String?,
    @Json(name = "comment")
    var comment: String?,
    @Json(name = "fav_count")
    var fav_count: String?,
    @Json(name = "status")
    var status: String?,
    @Json(name = "created")
    var created: String?,
    @Json(name = "modified")
    var modified: String?,
    @Json(name = "User")
    var user: NewUser?,
    @Json(name = "Reply")
    var reply: List<Reply>? = null,
    @Json(name = "Replies")
    var replies: List<Reply>?,
    @Json(name = "is_like")
    var is_like: String? = "0"
) : Parcelable
