/*
 * Comment on an article; replays nests further comments of the same type and starts empty.
 */
package com.draravio.ftnshub.data.models

data class DetailedTipComment(
    val id: String,
    val userId:String,
    val username: String,
    val articleId: String,
    val comment: String,
    val replays: MutableList<DetailedTipComment> = mutableListOf()
)
