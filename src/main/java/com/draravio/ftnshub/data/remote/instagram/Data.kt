/*
 * Holds the id, username and profile_picture of an Instagram user, mapped by the Moshi Json names.
 */
package com.draravio.ftnshub.data.remote.instagram

import com.squareup.moshi.Json

class Data (
    @Json(name = "id")
    var id: String,
    @Json(name = "username")
    var username: String,
    @Json(name = "profile_picture")
    var profile_picture: String

)
