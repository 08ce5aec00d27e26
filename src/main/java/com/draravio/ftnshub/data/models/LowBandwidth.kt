/*
 * Moshi model for a sized media URL with width, height, url and id, all nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class LowBandwidth(
	@Json(name = "width") var width: Int?,
	@Json(name = "height") var height: Int?,
	@Json(name = "url") var url: String?,
	@Json(name = "id") var id: String?
)
