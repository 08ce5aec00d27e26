/*
 * Wraps a chat list reply, with a code, a message and a body of ChatInfo records, each null when
 * absent.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class ChatListResponse (

        @Json(name = "code")
        val code : String? = null,
        @Json(name = "message")
        val message : String? = null,
        @Json(name = "body")
        var body : List<ChatInfo>? = null
)
