/*
 * Parcelable gym record: id, name, description, media link, active flag, and creation time kept as
 * text.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class GymInfo(
    val id: Int,
    val name: String,
    val description: String,
    val media_url: String,
    val active: Boolean,
    val creation_time: String
) : Parcelable
