/*
 * Declares the Retrofit payment endpoints. Promo validation and booking notification post form
 * fields, while do_payment posts a DoPaymentRequestBody serialised as JSON by the configured
 * converter.
 */
package com.draravio.ftnshub.data.remote.payment

import com.draravio.ftnshub.data.models.PaymentResponseBody
import com.draravio.ftnshub.data.models.ValidatePromoResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PaymentEndPoint {

    @FormUrlEncoded
    @POST("validate_promocode")
    fun addPromoCode(@FieldMap requestBody: Map<String, String>) : Single<ValidatePromoResponse>

    @POST("do_payment")
    fun doPayment(@Body requestBody: DoPaymentRequestBody) : Single<PaymentResponseBody>

    /**
     * As a Completable, any successful response body is discarded; a non-2xx status reaches the
     * subscriber as an error.
     */
    @FormUrlEncoded
    @POST("send_booking_notification")
    fun sendBookingNotification(@FieldMap requestBody: Map<String, String>): Completable


}
