/*
 * The promotion and its listed users, Parcelable so it can travel in intents.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PromoCodeResponse(
    val promoCode: PromoCodeHome?,
    val users: List<PromoCodesUser>?
):Parcelable
