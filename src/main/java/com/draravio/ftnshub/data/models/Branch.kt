package com.draravio.ftnshub.data.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * start_hour and end_hour are "HH:mm"; snake_case names match JSON keys unannotated.
 */
@Parcelize
data class Branch(
    val id: Int,
    val gym_id: Int,
    val name: String,
    val capacity: Int,
    val start_hour: String,
    val end_hour: String,
    val session_time_mins: Int,
    val password: String
) : Parcelable
