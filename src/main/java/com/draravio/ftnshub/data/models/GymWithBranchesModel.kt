/*
 * Parcelable pairing of one gym, read from the JSON key "Gym", with its list of branches.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.android.parcel.Parcelize

@Parcelize
data class GymWithBranchesModel(
        @Json(name = "Gym") val gymInfo: GymInfo,
        val branches: List<Branch>
) : Parcelable
