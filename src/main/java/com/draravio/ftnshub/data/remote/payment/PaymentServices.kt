/*
 * Implements IPaymentServices by turning each call's arguments into a request on a PaymentEndPoint
 * proxy obtained from RemoteServiceFactory. doPayment passes its prepared request body through
 * unchanged. The booking-notification and promo-code calls build a map of snake_case keys from
 * their string arguments. Every method returns the endpoint's Rx Single or Completable directly,
 * adding no threading or error handling here.
 */
package com.draravio.ftnshub.data.remote.payment

import com.draravio.ftnshub.data.models.PaymentResponseBody
import com.draravio.ftnshub.data.models.ValidatePromoResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Completable
import io.reactivex.Single

class PaymentServices : IPaymentServices{

    /**
     * Created on first use and then reused, so the proxy is not built until the first payment
     * call.
     */
    private val service: PaymentEndPoint by lazy {
        RemoteServiceFactory.instance.create(PaymentEndPoint::class.java)
    }

    override fun doPayment(doPaymentRequestBody: DoPaymentRequestBody): Single<PaymentResponseBody> {
        return service.doPayment(doPaymentRequestBody)
    }

    override fun sendBookingNotification(securityKey:String,
                                         authKey:String,
                                         bookingId:String,
                                         user2Id:String,
                                         planType:String,
                                         weekType:String
    ): Completable {
        // These keys are the field names sent to the endpoint, and they must match them exactly;
        // user2Id, for example, goes out as user2id.
        val requestBody = mapOf(
                "security_key" to securityKey,
                "authorization_key" to authKey,
                "booking_id" to bookingId,
                "user2id" to user2Id,
                "plan_type" to planType,
                "week_type" to weekType
        )
        return service.sendBookingNotification(requestBody)
    }

    override fun addPromoCode(securityKey: String, authKey: String, expertId: String, promoCode: String): Single<ValidatePromoResponse> {
        // Note that promocode has no underscore while expert_id does.
        val requestBody = mapOf(
                "security_key" to securityKey,
                "authorization_key" to authKey,
                "expert_id" to expertId,
                "promocode" to promoCode
        )
        return service.addPromoCode(requestBody)
    }

}
