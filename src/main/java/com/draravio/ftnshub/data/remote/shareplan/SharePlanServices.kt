/*
 * Adapts the plan-sharing contract to its form-encoded endpoints. Each method packs its arguments
 * into a map under the server's field names and returns the endpoint's Single unchanged. The
 * request therefore runs only when the caller subscribes.
 */
package com.draravio.ftnshub.data.remote.shareplan

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ShareListResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory

import io.reactivex.Single

class SharePlanServices : ISharePlanServices {

    /**
     * The endpoint proxy is built on first use and then shared by both methods.
     */
    private val service by lazy {
        RemoteServiceFactory.instance.create(SharePlanEndPoint::class.java)
    }

    override fun getPremiumUsers(authKey: String, securityKey: String): Single<ShareListResponse> {

        val requestMap = mapOf(
            "authorization_key" to authKey,
            "security_key" to securityKey
        )
        return service.getPremiumUsers(requestMap)
    }

    override fun sharePlanToUser(
        authKey: String,
        securityKey: String,
        bookingId: String,
        fileNameId: String
    ): Single<BaseServerResponse> {
        val requestMap = mapOf(
            "authorization_key" to authKey,
            "security_key" to securityKey,
            "booking_id" to bookingId,
            "file_name_id" to fileNameId
        )
        return service.sharePlanToUser(requestMap)
    }
}
