/*
 * Holds only a promo discount percentage, kept as a nullable string.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class PromoCode (
    @Json(name = "percentage")
    var percentage: String?
)
