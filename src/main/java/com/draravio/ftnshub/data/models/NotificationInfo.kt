/*
 * Holds one notification entry as Moshi reads it from JSON. Every field is a nullable var, so a
 * null value in the payload decodes as null. The nested "user" object decodes through
 * NotificationUser.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class NotificationInfo (
    @Json(name = "id")
    var id: String?,

    @Json(name = "user_id")
    var user_id: String?,

    @Json(name = "user2id")
    var second_user_id: String?,

    @Json(name = "message")
    var message: String?,

    @Json(name = "post_id")
    var post_id: String?,

    @Json(name = "type")
    var type: String?,

    @Json(name = "status")
    var status: String?,

    @Json(name = "created")
    var created: String?,

    @Json(name = "modified")
    var modified: String?,

    @Json(name = "user")
    var user: NotificationUser?,

    @Json(name = "content")
    var content: String?,

    @Json(name = "comment_id")
    var comment_id: String?,

    @Json(name = "notes")
    var notes: String?,

    @Json(name = "myfollow_status")
    var my_follow_status: String?,

    @Json(name = "file_name")
    var file_name: String?,

    @Json(name = "title")
    var title: String?,
)
