/*
 * Holds one price row from JSON, with all four fields as non-null strings, price included.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class NutritionPrice(
    @Json(name = "id") var id: String,
    @Json(name = "plan_type") var planType: String,
    @Json(name = "week_type") var weekType: String,
    @Json(name = "price") var price: String
)
