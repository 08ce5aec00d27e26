/*
 * Holds a payment reply's code, message, booking id and purchaser, all nullable.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class PaymentResponseBody(
    @Json(name = "code") var code: Int?,
    @Json(name = "message") var message: String?,
    @Json(name = "body") var purchaser: Purchaser?,
    @Json(name = "booking_id") var bookingId: String?
)
