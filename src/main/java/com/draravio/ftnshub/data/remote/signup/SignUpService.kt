/*
 * Passes a sign-up field map unchanged to an ISignUpService proxy, which the shared factory builds
 * lazily on first call.
 */
package com.draravio.ftnshub.data.remote.signup

import com.draravio.ftnshub.data.models.AuthResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory

import io.reactivex.Single

class SignUpService {

    private val service by lazy {
        RemoteServiceFactory.instance.create(ISignUpService::class.java)
    }

    fun signUpNewUser(requestBody: Map<String, String>): Single<AuthResponse> {
        return service.signUpUser(requestBody)
    }
}
