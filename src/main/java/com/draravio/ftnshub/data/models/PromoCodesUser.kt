/*
 * A user listed under a promotion, with that user's promo code details; every field is nullable.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PromoCodesUser(
    val id: String?,
    val fullName: String?,
    val imageUrl: String?,
    val promoCodeDetails: PromoCodeDetails?
):Parcelable
