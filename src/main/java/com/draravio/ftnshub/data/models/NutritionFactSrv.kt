/*
 * Describes one serving by its gram weight and a text description, both nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class NutritionFactSrv(
    @Json(name = "gmWgt") var gmWgt: Float? = 0.0f,
    @Json(name = "desc") var desc: String? = ""
)
