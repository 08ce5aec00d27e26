/*
 * Describes the user attached to a post, decoded from JSON by Moshi and made Parcelable through
 * @Parcelize. Unlike the other fields, subType and fee arrive as lists of strings rather than
 * single values.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class NewUser(
    @field:Json(name = "id")
    var id: String?,
    @field:Json(name = "fullname")
    var fullname: String?,
    @field:Json(name = "image")
    var image: String?,
    @Json(name = "image_url")
    var imageUrl: String?,
    @field:Json(name = "social_type")
    var social_type: String?,
    @field:Json(name = "type")
    var type: String?,
    @field:Json(name = "subType")
    var subType: List<String>?,
    @field:Json(name = "fee")
    var fee: List<String>?
) : Parcelable
