/*
 * Wraps the Retrofit-built ILoginService, turning plain string arguments into the JSON body or
 * form-field map each endpoint expects. The proxy is created on first use and reused by every
 * later call.
 */
package com.draravio.ftnshub.data.remote.login

import com.draravio.ftnshub.data.models.AuthResponse
import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single

class LoginService{
    /**
     * lazy defers the factory call until the first request, so constructing a LoginService creates
     * no proxy.
     */
    private val service: ILoginService by lazy {
        RemoteServiceFactory.instance.create(ILoginService::class.java)
    }

    fun loginWithEmail(email: String, password: String, deviceToken: String): Single<AuthResponse> {
        val body = LoginRequestBody(email, password, deviceToken)
        return service.loginUser(body)
    }

    fun loginWithSocial(deviceToken: String, socialType: String, socialId: String): Single<AuthResponse> {
        // Keys must match the server's form field names exactly, since the map is sent as-is
        // through @FieldMap.
        val map = mapOf("device_token" to deviceToken,
                "social_type" to socialType,
                "social_id" to socialId)
        return service.socialLogin(map)
    }

    fun sendFCMTokenToServer(authorizationKey: String, deviceToken: String): Single<BaseServerResponse> {
        // security_key and device_type are fixed on every token update; only the authorization key
        // and device token vary per call.
        val map = mapOf(
                "authorization_key" to authorizationKey,
                "security_key" to "SECURITY_KEY_PLACEHOLDER",
                "device_type" to "0",
                "device_token" to deviceToken)
        return service.updateFCMToken(map)
    }
}
