/*
 * Price entry keyed by plan and week type; price arrives as a string, not a number.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class ProgramPrice(
    @Json(name = "id")
    var id: String,
    @Json(name = "plan_type")
    var planType: String,
    @Json(name = "week_type")
    var weekType: String,
    @Json(name = "price")
    var price: String
)
