/*
 * Nests one TopExpert under the JSON key "User", as each list item arrives.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class TopExpertWrapper(
    @Json(name = "User")
    var user: TopExpert
)
