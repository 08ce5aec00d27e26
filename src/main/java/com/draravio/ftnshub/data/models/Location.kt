/*
 * Moshi model for a place, with latitude and longitude as Doubles plus id, street_address and name
 * strings; every field is nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Location(
	@Json(name = "latitude") var latitude: Double?,
	@Json(name = "longitude") var longitude: Double?,
	@Json(name = "id") var id: String?,
	@Json(name = "street_address") var streetAddress: String?,
	@Json(name = "name") var name: String?
)
