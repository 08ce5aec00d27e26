/*
 * Models a workout read from JSON, where unannotated properties use their own names as keys.
 * Month, week and day are strings, while created and modified are integers.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class Workout(
    val id: String,

    @Json(name = "user_id")
    val userId: String,

    @Json(name = "file_name_id")
    val fileNameId: String,

    val type: String,

    val image: String,

    val month: String,

    val week: String,

    val day: String,

    val title: String,

    val description: String,

    val notes: String,

    val timestamp: String,

    val status: String,

    val created: Int,

    val modified: Int
)
