/*
 * Holds a user's id, full name, profile picture and username, all nullable and mapped from JSON
 * keys.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class User(
    @field:Json(name = "id")
    var id: String?,
    @Json(name = "full_name")
    var fullName: String?,
    @Json(name = "profile_picture")
    var profilePicture: String?,
    @field:Json(name = "username")
    var username: String?
)
