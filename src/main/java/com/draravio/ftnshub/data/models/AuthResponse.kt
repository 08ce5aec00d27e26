/*
 * Wraps an authentication reply: a numeric status code, a message, and the user details in body.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class AuthResponse (
    @Json(name = "code")
    var code
            : Int,
    @Json(name = "message")
    var message
            : String,
    @Json(name = "body")
    var body: AuthResponseBody
)
