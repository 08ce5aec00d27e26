/*
 * Wraps the Android app-update info read from JSON key AppUpdate.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class PlatformAndroid(
    @Json(name = "AppUpdate") val appUpdate: AppUpdate
)
