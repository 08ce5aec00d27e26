/*
 * Holds the email login payload; Moshi writes each property under the snake_case key given in its
 * annotation.
 */
package com.draravio.ftnshub.data.remote.login

import com.squareup.moshi.Json

class LoginRequestBody(
    @Json(name = "email") var email: String,
    @Json(name = "password") var password: String,
    @Json(name = "device_token") var deviceToken: String
)
