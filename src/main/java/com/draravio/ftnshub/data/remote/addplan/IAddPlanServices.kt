/*
 * Sets out the plan and video operations that AddPlanServices implements, so callers depend on
 * this contract rather than on Retrofit. Every method takes the authorization and security keys
 * and returns a Single. An imagePath that is empty or contains "http" results in no image being
 * sent.
 */
package com.draravio.ftnshub.data.remote.addplan

import com.draravio.ftnshub.data.models.AddPlanResponse
import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.VideoResponseBody
import io.reactivex.Single

interface IAddPlanServices {
    fun addPlan(
            authKey: String,
            securityKey: String,
            planType: String,
            fileName: String,
            week: String,
            imagePath: String
    ): Single<AddPlanResponse>

    fun updatePlan(
            authKey: String,
            securityKey: String,
            planType: String,
            fileName: String,
            fileId: String,
            week: String,
            imagePath: String
    ): Single<BaseServerResponse>

    fun getVideoURL(authKey: String, securityKey: String, videoId: String): Single<VideoResponseBody>

    fun getVideoThumbnail(authKey: String, securityKey: String, videoId: String): Single<VideoResponseBody>
}
