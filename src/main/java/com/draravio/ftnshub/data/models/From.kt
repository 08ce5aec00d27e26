/*
 * A user reference whose four fields are all nullable; full_name and profile_picture map to
 * fullName and profilePicture.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class From(

    @Json(name = "id")
    var id: String?,

    @Json(name = "full_name")
    var fullName: String?,

    @Json(name = "profile_picture")
    var profilePicture: String?,

    @Json(name = "username")
    var username: String?

)
