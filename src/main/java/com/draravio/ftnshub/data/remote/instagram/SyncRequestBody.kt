/*
 * Carries the two keys and three URL arrays posted to insta_sync; the Json names set the
 * serialized field names.
 */
package com.draravio.ftnshub.data.remote.instagram

import com.squareup.moshi.Json

class SyncRequestBody (
    @Json(name = "authorization_key")
    var authKey: String,
    @Json(name = "security_key")
    var securityKey: String,

    @Json(name = "imageUrl")
    var imageUrls: Array<String>,
    @Json(name = "videoUrl")
    var videoUrls: Array<String>,
    @Json(name = "videoThumbnailUrl")
    var videoThumbUrls: Array<String>,

    )
