/*
 * Carries the JSON body for the do_payment call, with Moshi mapping each property to its
 * snake_case key. Callers must supply the keys, the other user's id, plan and week type, the
 * amount and the booking id; currency and every address field fall back to fixed default strings.
 */
package com.draravio.ftnshub.data.remote.payment

import com.squareup.moshi.Json

/**
 * bookingId comes last and has no default, so a caller who wants the defaults must pass it by
 * name, for example bookingId = id, rather than by position.
 */
class DoPaymentRequestBody(@Json(name ="security_key") var securityKey: String,
                           @Json(name ="authorization_key") var authKey: String,
                           @Json(name ="user2id") var user2Id: String,
                           @Json(name ="plan_type") var planType: String,
                           @Json(name ="week_type") var weekType: String,
                           @Json(name ="amount_cents") var amountCents: Double,
                           @Json(name ="currency") var currency: String = "EGP",
                           @Json(name ="apartment") var apartment: String = "txtApartment",
                           @Json(name ="floor") var floor: String = "txtFloor",
                           @Json(name ="street") var street: String = "txtStreet",
                           @Json(name ="building") var building: String = "txtBuilding",
                           @Json(name ="postal_code") var postalCode: String = "txtPostalCode",
                           @Json(name ="country") var country: String = "txtCountry",
                           @Json(name ="city") var city: String = "txtCity",
                           @Json(name ="booking_id") var bookingId: String)
