/*
 * Holds one nutrition-fact entry decoded from JSON by Moshi: descriptive strings, a default
 * serving of type NutritionFactSrv and a list of detail rows.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class NutritionFactEntries(
    @Json(name = "descForUi") var descForUi: String? = "",
    @Json(name = "serving") var serving: String? = "",
    @Json(name = "openCatalogUrl") var openCatalogUrl: String? = "",
    @Json(name = "desc") var desc: String? = "",
    @Json(name = "dfSrv") var dfSrv: NutritionFactSrv?,
    @Json(name = "details") var details: List<NutritionFactDetails>?
)
