/*
 * One file record, with @Json mapping snake_case keys such as user_id and is_public onto
 * properties.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * The property public is backticked because public is a Kotlin modifier keyword.
 */
data class FileName (
    val id : String,
    @Json(name = "user_id")
    val userId : Int,
    val filename : String,
    val description : String,
    @Json(name = "is_public")
    val `public` : Boolean,
    @Json(name = "type")
    val type : String,
    val image : String,
    val week : String,
    val status : Int,
    val created : Int,
    val modified : Int
)
