/*
 * Parcelable promo card with name, description and media URL; @Parcelize builds the parcel code
 * from the constructor properties.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PromoCodeHome(
    @Json(name = "id")
    val id: String?,
    @Json(name = "name")
    val name: String?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "media_url")
    val mediaUrl: String?
):Parcelable
