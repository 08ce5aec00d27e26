/*
 * Moshi model that maps three image size keys, each to an optional LowResolution with width,
 * height and url.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Images(
	@Json(name = "thumbnail") var thumbnail: LowResolution?,
	@Json(name = "low_resolution") var lowResolution: LowResolution?,
	@Json(name = "standard_resolution") var standardResolution: LowResolution?
)
