/*
 * Carries a promo validation reply: numeric code, message and the nullable PromoCode read from
 * "body".
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class ValidatePromoResponse(
    @field:Json(name = "code")
    var code: Int?,

    @field:Json(name = "message")
    var message: String?,

    @Json(name = "body")
    var promoCode: PromoCode?
)
