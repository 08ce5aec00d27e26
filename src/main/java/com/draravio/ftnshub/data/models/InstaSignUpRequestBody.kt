/*
 * Moshi-mapped sign-up payload in which each Kotlin property is written under an explicit
 * snake_case JSON key. Every field is a non-null String, so values such as years of experience or
 * type id must be passed as text, and all sixteen fields must be given.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * The social_id property is serialized under the instagram_id key, so the server receives it by
 * that name.
 */
class InstaSignUpRequestBody(
    @Json(name = "type")
    var type: String,
    @Json(name = "fullname")
    var fullName: String,
    @Json(name = "email")
    var email: String,
    @Json(name = "password")
    var password: String,
    @Json(name = "country_code")
    var countryCode: String,
    @Json(name = "mobile_no")
    var mobileNumber: String,
    @Json(name = "gender")
    var gender: String,
    @Json(name = "type_id")
    var typeId: String,
    @Json(name = "security_key")
    var securityKey: String,
    @Json(name = "years_of_experience")
    var yearsOfExperience: String,
    @Json(name = "bio")
    var bio: String,
    @Json(name = "device_token")
    var device_token: String,
    @Json(name = "device_type")
    var device_type: String,
    @Json(name = "social_type")
    var social_type: String,
    @Json(name = "instagram_id")
    var social_id: String,
    @Json(name = "image")
    var image: String
)
