/*
 * Like LowResolution but with an extra id key; all four fields are nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class LowResolution__(
	@Json(name = "width") var width: Int?,
	@Json(name = "height") var height: Int?,
	@Json(name = "url") var url: String?,
	@Json(name = "id") var id: String?
)
