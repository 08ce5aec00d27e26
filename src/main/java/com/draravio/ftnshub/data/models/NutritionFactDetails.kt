/*
 * Pairs one nutrient description with its value, both strings that default to empty.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class NutritionFactDetails(
    @Json(name = "nutrDesc")
    var nutrDesc: String? = "",

    @Json(name = "nutrValue")
    var nutrValue: String? = ""
)
