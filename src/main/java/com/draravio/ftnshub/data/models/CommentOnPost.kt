/*
 * Moshi wrapper whose nullable data array holds a post's CommentDetails entries.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class CommentOnPost(
    @Json(name = "data")
    var data: List<CommentDetails>? = null
)
