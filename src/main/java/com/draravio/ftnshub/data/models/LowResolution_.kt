/*
 * Has the same fields and JSON keys as LowResolution; Images_ holds entries of this type.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class LowResolution_(
	@Json(name = "width") var width: Int?,
	@Json(name = "height") var height: Int?,
	@Json(name = "url") var url: String?
)
