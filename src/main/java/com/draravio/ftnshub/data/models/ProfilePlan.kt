/*
 * Plan record parsed by Moshi, with metadata strings, a public flag and vote state.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * A missing or null is_public fails parsing because Boolean has no default, while missing votes
 * and hasVoted fall back to 0 and empty.
 */
data class ProfilePlan(
    @Json(name="created")
    var created: String?,
    @Json(name="filename")
    var filename: String?,
    @Json(name="id")
    var id: String?,
    @Json(name="image")
    var image: String?,
    @Json(name="modified")
    var modified: String?,
    @Json(name="status")
    var status: String?,
    @Json(name="type")
    var type: String?,
    @Json(name="user_id")
    var userId: String?,
    @Json(name="is_public")
    var `public`: Boolean,
    var votes: Int?=0,
    var hasVoted: String?="")
