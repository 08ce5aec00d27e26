/*
 * Holds the same chat message keys as ChatInfo except is_seen, but as nullable, mutable properties
 * that can be filled in or changed after creation.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * No property has a default value, so every constructor call must pass all fourteen arguments,
 * even those that are null.
 */
data class ChatModel(
        @Json(name = "id")
        var id: String?,
        @Json(name = "thread")
        var thread: String?,
        @Json(name = "message")
        var message: String?,
        @Json(name = "thumbnail")
        var thumbnail: String?,
        @Json(name = "message_type")
        var message_type: String?,
        @Json(name = "status")
        var status: String?,
        @Json(name = "created")
        var created: String?,
        @Json(name = "modified")
        var modified: String?,
        @Json(name = "user_id")
        var user_id: String?,
        @Json(name = "user_name")
        var user_name: String?,
        @Json(name = "user_image")
        var user_image: String?,
        @Json(name = "badge_count")
        var badge_count: String?,
        @Json(name = "user2id")
        var user2id: String?,
        @Json(name = "my_image")
        var my_image: String?
)
