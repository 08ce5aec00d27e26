/*
 * Moshi envelope for an Instagram media list, with optional pagination, a list of Data items and a
 * Meta status.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class InstagramMediaResponse(
	@Json(name = "pagination") var pagination: Pagination?,
	@Json(name = "data") var data: List<Data>?,
	@Json(name = "meta") var meta: Meta?
)
