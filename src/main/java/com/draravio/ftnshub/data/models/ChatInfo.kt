/*
 * Describes one chat message as read from JSON, with each property bound to its key through a
 * Moshi @Json name, and is the element type of the chat list response body.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * Every field, including ids, timestamps, is_seen and badge_count, is a non-null String, so
 * callers must parse flags and counts themselves.
 */
data class ChatInfo (

        @Json(name = "id")
        val id : String,
        @Json(name = "thread")
        val thread : String,
        @Json(name = "message")
        val message : String,
        @Json(name = "message_type")
        val message_type : String,
        @Json(name = "thumbnail")
        val thumbnail : String,
        @Json(name = "is_seen")
        val is_seen : String,
        @Json(name = "status")
        val status : String,
        @Json(name = "created")
        val created : String,
        @Json(name = "modified")
        val modified : String,
        @Json(name = "user_id")
        val user_id : String,
        @Json(name = "user2id")
        val user2id : String,
        @Json(name = "user_name")
        val user_name : String,
        @Json(name = "my_image")
        val my_image : String,
        @Json(name = "user_image")
        val user_image : String,
        @Json(name = "badge_count")
        val badge_count : String
)
