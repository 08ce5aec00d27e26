/*
 * Retrofit declaration of two form-encoded POSTs, share_list and share_file. Each sends its whole
 * request as one field map, so the caller chooses every field name the server sees.
 */
package com.draravio.ftnshub.data.remote.shareplan

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ShareListResponse

import io.reactivex.Single

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface  SharePlanEndPoint {

    @FormUrlEncoded
    @POST("share_list")
    fun getPremiumUsers(@FieldMap requestBody: @JvmSuppressWildcards Map<String, String>): Single<ShareListResponse>

    @FormUrlEncoded
    @POST("share_file")
    fun sharePlanToUser(@FieldMap requestBody: @JvmSuppressWildcards Map<String, String>): Single<BaseServerResponse>
}
