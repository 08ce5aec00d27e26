/*
 * Moshi reads a chat reply's code, message and list of ChatModel bodies; any of them may be null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class ChatBaseResponse(

        @field:Json(name = "code")
        var code: Int?,

        @field:Json(name = "message")
        var message: String?,

        @field:Json(name = "body")
        var body: List<ChatModel>?
)
