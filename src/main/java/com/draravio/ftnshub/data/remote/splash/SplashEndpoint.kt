/*
 * Retrofit contract that posts form fields to get_app_update_info and emits the parsed
 * AppUpdateResponse once through a Single.
 */
package com.draravio.ftnshub.data.remote.splash

import com.draravio.ftnshub.data.models.AppUpdateResponse

import io.reactivex.Single

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SplashEndpoint {

    @FormUrlEncoded
    @POST("get_app_update_info")
    fun getAppUpdateStatus(@FieldMap requestBody : Map<String, String>): Single<AppUpdateResponse>
}
