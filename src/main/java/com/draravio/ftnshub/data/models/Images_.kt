/*
 * Moshi model that maps the same three JSON keys as Images, but each size is a LowResolution_ and
 * may be null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Images_(
	@Json(name = "thumbnail") var thumbnail: LowResolution_?,
	@Json(name = "low_resolution") var lowResolution: LowResolution_?,
	@Json(name = "standard_resolution") var standardResolution: LowResolution_?
)
