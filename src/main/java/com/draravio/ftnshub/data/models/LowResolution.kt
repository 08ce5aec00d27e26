/*
 * Moshi model for one image size, with nullable width, height and url.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class LowResolution(
	@Json(name = "width") var width: Int?,
	@Json(name = "height") var height: Int?,
	@Json(name = "url") var url: String?
)
