/*
 * Holds one article as parsed from JSON by Moshi, and can be passed between Android components as
 * a Parcelable.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties, and keywordsWords is the
 * only one allowed to be null.
 */
@Parcelize
data class Article(
    @Json(name = "id")
    val id: String,
    @Json(name = "content")
    val content: String,
    @Json(name = "media_url")
    val mediaUrl: String,
    @Json(name = "media_type")
    val mediaType: String,
    @Json(name = "keywordswords")
    val keywordsWords: String?,
    @Json(name = "creation_time")
    val creation_time: String
):Parcelable {
}
