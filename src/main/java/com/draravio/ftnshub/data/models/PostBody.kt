/*
 * Groups a post, its comments and its user under the capitalised JSON keys Post, Comment and User.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class PostBody(
    @Json(name = "Post")
    var post: NewPost?,
    @Json(name = "Comment")
    var comment: List<PostDetailsComment>?,
    @Json(name = "User")
    var user: NewUser
)
