/*
 * Wraps the nullable list of nutrition entries found under JSON key entries.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class NutritionFactResponse(@Json(name = "entries") var entries: List<NutritionFactEntries>?)
