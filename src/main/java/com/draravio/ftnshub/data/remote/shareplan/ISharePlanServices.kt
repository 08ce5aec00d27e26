/*
 * Contract for plan sharing: fetch the premium-user list, or share a file identified by booking
 * and file-name ids. Both calls take auth and security keys.
 */
package com.draravio.ftnshub.data.remote.shareplan

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ShareListResponse

import io.reactivex.Single

interface ISharePlanServices {

    fun getPremiumUsers(authKey: String, securityKey: String): Single<ShareListResponse>

    fun sharePlanToUser(
        authKey: String,
        securityKey: String,
        bookingId: String,
        fileNameId: String
    ): Single<BaseServerResponse>
}
