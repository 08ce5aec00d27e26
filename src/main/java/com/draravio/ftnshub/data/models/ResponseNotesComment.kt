/*
 * Moshi model for a response with a code, a message and a list of NotesCommentMode entries.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class ResponseNotesComment(
    @field:Json(name = "code") var code: Int?,
    @field:Json(name = "message") var message: String?,
    @field:Json(name = "body") var body: List<NotesCommentMode>?
)
