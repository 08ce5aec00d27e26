/*
 * Declares the Retrofit endpoints for email login, social login and device-token update, each
 * returning an RxJava Single that emits the parsed response once or an error. loginUser sends a
 * JSON body; the other two send form-encoded fields.
 */
package com.draravio.ftnshub.data.remote.login

import com.draravio.ftnshub.data.models.AuthResponse
import com.draravio.ftnshub.data.models.BaseServerResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ILoginService {

    @POST("login")
    fun loginUser(@Body requestBody: LoginRequestBody) : Single<AuthResponse>

    @FormUrlEncoded
    @POST("social_login")
    fun socialLogin(@FieldMap requestBody: Map<String, String>) : Single<AuthResponse>

    @FormUrlEncoded
    @POST("update_device_token")
    fun updateFCMToken(@FieldMap requestBody: Map<String, String>) : Single<BaseServerResponse>

}
