/*
 * Contract for fetching app update status as a single asynchronous result.
 */
package com.draravio.ftnshub.data.remote.splash

import com.draravio.ftnshub.data.models.AppUpdateResponse

import io.reactivex.Single

interface ISplashServices {

    fun getAppUpdateStatus() : Single<AppUpdateResponse>
}
