package com.draravio.ftnshub.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Replies sit in the same list as comments, marked by isReply and pointing at parentId.
 */
@Parcelize
data class TipComment(
    val id: String,
    val userId: String,
    val username: String?,
    val articleId: String,
    val comment: String,
    val isReply: Boolean,
    val parentId: String?
) : Parcelable
