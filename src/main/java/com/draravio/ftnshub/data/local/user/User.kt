/*
 * Maps one user record to a row of the Room table user, keyed by the string id column, with each
 * property stored under its ColumnInfo column name. Only id, type and email are non-null, so Room
 * makes those columns NOT NULL while every other column may hold null. Every value is stored as
 * text, including age, height, weight, years_of_experience and is_verified, so code that compares
 * or calculates with them must parse the strings first.
 */
package com.draravio.ftnshub.data.local.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * As a data class, equals, hashCode and copy cover every constructor property, and the properties
 * are var, so a loaded object can be changed in place before it is written back. Because id is the
 * sole primary key, a second insert with the same id conflicts. Renaming a ColumnInfo name or
 * changing a nullability changes the table schema that Room checks.
 */
@Entity(tableName = "user")
data class User (

        @PrimaryKey
        @ColumnInfo(name = "id")
        var id: String,

        @ColumnInfo(name = "type")
        var type: String,

        @ColumnInfo(name = "type_id")
        var typeId: String?,

        @ColumnInfo(name = "sub_type_id")
        var subTypeId: String?,

        @ColumnInfo(name = "full_name")
        var fullName: String?,

        @ColumnInfo(name = "username")
        var username: String?,

        @ColumnInfo(name = "email")
        var email: String,

        @ColumnInfo(name = "password")
        var password: String?,

        @ColumnInfo(name = "gender")
        var gender: String?,

        @ColumnInfo(name = "image")
        var image: String?,

        @ColumnInfo(name = "image_url")
        var imageUrl: String?,

        @ColumnInfo(name = "years_of_experience")
        var yearsOfExperience: String?,

        @ColumnInfo(name = "bio")
        var bio: String?,

        @ColumnInfo(name = "mobile_no")
        var mobileNumber: String?,

        @ColumnInfo(name = "country_code")
        var countryCode: String?,

        @ColumnInfo(name = "is_verified")
        var isVerified: String?,

        @ColumnInfo(name = "account_type")
        var accountType: String?,

        @ColumnInfo(name = "age")
        var age: String?,

        @ColumnInfo(name = "height")
        var height: String?,

        @ColumnInfo(name = "daily_activity")
        var dailyActivity: String?,

        @ColumnInfo(name = "years_of_workout")
        var yearsOfWorkout: String?,

        @ColumnInfo(name = "weight")
        var weight: String?,

        @ColumnInfo(name = "authorization_key")
        var authorizationKey: String?,

        @ColumnInfo(name = "security_key")
        var securityKey: String?,

        @ColumnInfo(name = "social_type")
        var socialType: String?,

        @ColumnInfo(name = "facebook_id")
        var facebookId: String?,

        @ColumnInfo(name = "instagram_id")
        var instagramId: String?,

        @ColumnInfo(name = "google_id")
        var googleId: String?,

        @ColumnInfo(name = "hash")
        var hash: String?,

        @ColumnInfo(name = "device_type")
        var deviceType: String?,

        @ColumnInfo(name = "device_token")
        var deviceToken: String?,

        @ColumnInfo(name = "status")
        var status: String?,

        @ColumnInfo(name = "created")
        var created: String?,

        @ColumnInfo(name = "modified")
        var modified: String?,

        @ColumnInfo(name = "type_id_name")
        var typeIdName: String?
        )
