/*
 * Parcelable home feed entry holding a nullable post and a nullable comment list, read from the
 * JSON keys "Post" and "Comment".
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeBody(
    @Json(name = "Post") var post: NewPost?,
    @Json(name = "Comment")  var comment: List<NewComment>?
) : HomeViews(),Parcelable
