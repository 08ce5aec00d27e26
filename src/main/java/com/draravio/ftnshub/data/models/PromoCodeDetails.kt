/*
 * Promo code record read by Moshi; through @Parcelize it can travel in Intents or Bundles between
 * Android components, and every field is immutable and nullable.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PromoCodeDetails (
    @Json(name = "id")
    val id: String?,
    @Json(name = "creation_time")
    val creationTime: String?,
    @Json(name = "user_id")
    val userId: String?,
    @Json(name = "promocode_id")
    val promoCodeId: String?,
    @Json(name = "percentage")
    val percentage: String?
):Parcelable
