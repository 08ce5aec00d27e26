/*
 * Implements ISplashServices by building a one-entry form body and sending it through a lazily
 * created SplashEndpoint proxy.
 */
package com.draravio.ftnshub.data.remote.splash

import com.draravio.ftnshub.data.models.AppUpdateResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory

import io.reactivex.Single

class SplashServices : ISplashServices {

    private val service by lazy {
        RemoteServiceFactory.instance.create(SplashEndpoint::class.java)
    }

    override fun getAppUpdateStatus(): Single<AppUpdateResponse> {
        // The caller supplies no fields, so this fixed security_key entry is the whole request
        // body.
        val requestBody = mapOf("security_key" to "YOUR_SECURITY_KEY")

        return service.getAppUpdateStatus(requestBody)
    }
}
