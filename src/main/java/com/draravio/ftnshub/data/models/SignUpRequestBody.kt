/*
 * Moshi model for the sign-up request, covering the account details, the contact number, the
 * profile, the device and the social login type.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * None of these strings is nullable, so the caller must pass a value for every key, even one that
 * is not used, such as an empty string. Years of experience and the ids are sent as text.
 */
class SignUpRequestBody(
    @field:Json(name = "type") var type: String,
    @Json(name = "fullname") var fullName: String,
    @field:Json(name = "email") var email: String,
    @field:Json(name = "password") var password: String,
    @Json(name = "country_code") var countryCode: String,
    @Json(name = "mobile_no") var mobileNumber: String,
    @field:Json(name = "gender") var gender: String,
    @Json(name = "type_id") var typeId: String,
    @Json(name = "security_key") var securityKey: String,
    @Json(name = "years_of_experience") var yearsOfExperience: String,
    @field:Json(name = "bio") var bio: String,
    @field:Json(name = "device_token") var device_token: String,
    @field:Json(name = "device_type") var device_type: String,
    @field:Json(name = "social_type") var social_type: String,
    @field:Json(name = "image") var image: String
)
