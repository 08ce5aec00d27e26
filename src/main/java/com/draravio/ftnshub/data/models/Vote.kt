/*
 * Pairs a user and an article with an up-vote flag, read from snake_case JSON and made Parcelable
 * through @Parcelize.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Vote(
    @Json(name = "id")
    val id: String,
    @Json(name = "user_id")
    val userId: String,
    @Json(name = "article_id")
    val articleId: String,
    @Json(name = "is_up")
    val isUpVote: Boolean
) : Parcelable
