/*
 * Wraps the single user object returned under the data key.
 */
package com.draravio.ftnshub.data.remote.instagram

import com.squareup.moshi.Json

class InstagramResponseBody (
    @Json(name = "data")
    var data: Data
)
