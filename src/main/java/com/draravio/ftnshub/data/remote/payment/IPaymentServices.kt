/*
 * Defines the payment contract: validating a promo code for an expert, submitting a payment, and
 * sending a booking notification. sendBookingNotification returns a Completable, so callers learn
 * only whether it succeeded, not any response content.
 */
package com.draravio.ftnshub.data.remote.payment

import com.draravio.ftnshub.data.models.PaymentResponseBody
import com.draravio.ftnshub.data.models.ValidatePromoResponse
import io.reactivex.Completable
import io.reactivex.Single

interface IPaymentServices {

    fun addPromoCode(
            securityKey: String,
            authKey: String,
            expertId: String,
            promoCode: String) : Single<ValidatePromoResponse>

    fun doPayment(doPaymentRequestBody: DoPaymentRequestBody) : Single<PaymentResponseBody>

    fun sendBookingNotification(
            securityKey: String,
            authKey: String,
            bookingId: String,
            user2Id: String,
            planType: String,
            weekType: String):  Completable

}
