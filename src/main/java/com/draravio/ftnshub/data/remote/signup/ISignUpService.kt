/*
 * Retrofit contract that posts sign-up form fields to the signup path and emits one AuthResponse
 * through an RxJava Single.
 */
package com.draravio.ftnshub.data.remote.signup

import com.draravio.ftnshub.data.models.AuthResponse

import io.reactivex.Single

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ISignUpService {

    @FormUrlEncoded
    @POST("signup")
    fun signUpUser(@FieldMap requestBody : Map<String, String>): Single<AuthResponse>
}
