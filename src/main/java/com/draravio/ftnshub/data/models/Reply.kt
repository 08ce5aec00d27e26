package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * A reply under a comment: its text and author.
 */
@Parcelize
data class Reply(
    @Json(name = "comment")
    var comment: String?,
    @Json(name = "User")
    var user: NewUser?
) : Parcelable
