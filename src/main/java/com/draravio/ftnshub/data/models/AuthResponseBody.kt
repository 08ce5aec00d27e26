/*
 * Holds the user record returned in an authentication reply, with each server JSON key mapped to a
 * property, and converts it into the local database User. Every property is a mutable, non-null
 * String, so numbers and flags such as age, weight and is_verified arrive as text rather than as
 * numbers or booleans. mapToDatabaseUser copies every property, in declaration order, into a new
 * User.
 */
package com.draravio.ftnshub.data.models

import com.draravio.ftnshub.data.local.user.User
import com.squareup.moshi.Json

 /**
  * Property names use Kotlin style while each Json annotation keeps the server's snake_case key,
  * for example fullName reads fullname and typeIdName reads type_id_name.
  */
 class AuthResponseBody (

    @Json(name = "id")
    var id
            : String,
    @Json(name = "type")
    var type
            : String,
    @Json(name = "type_id")
    var typeId
            : String,
    @Json(name = "sub_type_id")
    var subTypeId
            : String,
    @Json(name = "fullname")
    var fullName
            : String,
    @Json(name = "username")
    var username
            : String,
    @Json(name = "email")
    var email
            : String,
    @Json(name = "password")
    var password
            : String,
    @Json(name = "gender")
    var gender
            : String,
    @Json(name = "image")
    var image
            : String,
    @Json(name = "image_url")
    var imageUrl
            : String,
    @Json(name = "years_of_experience")
    var yearsOfExperience
            : String,
    @Json(name = "bio")
    var bio
            : String,
    @Json(name = "mobile_no")
    var mobileNumber
            : String,
    @Json(name = "country_code")
    var countryCode
            : String,
    @Json(name = "is_verified")
    var isVerified
            : String,
    @Json(name = "account_type")
    var accountType
            : String,
    @Json(name = "age")
    var age
            : String,
    @Json(name = "height")
    var height
            : String,
    @Json(name = "daily_activity")
    var dailyActivity
            : String,
    @Json(name = "years_of_workout")
    var yearsOfWorkout
            : String,
    @Json(name = "weight")
    var weight
            : String,
    @Json(name = "authorization_key")
    var authorizationKey
            : String,
    @Json(name = "security_key")
    var securityKey
            : String,
    @Json(name = "social_type")
    var socialType
            : String,
    @Json(name = "facebook_id")
    var facebookId
            : String,
    @Json(name = "instagram_id")
    var instagramId
            : String,
    @Json(name = "google_id")
    var googleId
            : String,
    @Json(name = "hash")
    var hash
            : String,
    @Json(name = "device_type")
    var deviceType
            : String,
    @Json(name = "device_token")
    var deviceToken
            : String,
    @Json(name = "status")
    var status
            : String,
    @Json(name = "created")
    var created
            : String,
    @Json(name = "modified")
    var modified
            : String,
    @Json(name = "type_id_name")
    var typeIdName
            : String
) {
     // Builds a fresh User from the current property values, so assigning a new value to one of
     // these var properties afterwards does not change a User already returned.
     fun mapToDatabaseUser(): User {
        // Arguments are positional, so their order must match the User constructor's parameter
        // order; since every value here is a String, swapping two neighbours such as email and
        // password still compiles wherever User expects Strings.
        return User(
            id,type,typeId,subTypeId,fullName,username,email,password,gender,image,imageUrl,
            yearsOfExperience,bio,mobileNumber,countryCode,isVerified,accountType,age,height,dailyActivity,
            yearsOfWorkout,weight,authorizationKey,securityKey,socialType,facebookId,instagramId,googleId
            ,hash,deviceType,deviceToken,status,created,modified,typeIdName
        )
    }

}
