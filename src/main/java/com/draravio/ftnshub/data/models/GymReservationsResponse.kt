/*
 * Status code and message envelope whose JSON "body" array is read as the reservations list.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class GymReservationsResponse(
    val code: Int,
    val message: String,
    @Json(name = "body") val reservations: List<ReservationContent>
)
