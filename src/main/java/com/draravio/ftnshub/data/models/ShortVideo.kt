/*
 * Moshi model for one short video, with separate video and video_url values, a thumbnail, a status
 * and the created and modified dates, all kept as nullable strings.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class ShortVideo(
    @field:Json(name = "id") var id: String?,
    @Json(name = "user_id") var userId: String?,
    @field:Json(name = "title") var title: String?,
    @field:Json(name = "video") var video: String?,
    @Json(name = "video_url") var videoUrl: String?,
    @field:Json(name = "status") var status: String?,
    @field:Json(name = "created") var created: String?,
    @field:Json(name = "modified") var modified: String?,
    @field:Json(name = "thumbnail") var thumbnail: String?



)
