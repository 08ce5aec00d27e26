/*
 * Declares the Retrofit calls for creating and editing a plan and for fetching a video or its
 * thumbnail. Each call returns an RxJava Single that emits one parsed response. The plan calls
 * send multipart bodies with an optional image part, while the video calls send plain form fields.
 */
package com.draravio.ftnshub.data.remote.addplan

import com.draravio.ftnshub.data.models.AddPlanResponse
import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.VideoResponseBody
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface AddPlanEndPoint {
    /**
     * A null image part is left out of the request by Retrofit, so a plan can be sent without a
     * picture.
     */
    @Multipart
    @POST("add_plan")
    fun addPlan(
            @PartMap requestBody: Map<String, @JvmSuppressWildcards RequestBody>,
            @Part image: MultipartBody.Part?
    ): Single<AddPlanResponse>

    @Multipart
    @POST("edit_plan")
    fun editPlan(
            @PartMap requestBody: Map<String, @JvmSuppressWildcards RequestBody>,
            @Part image: MultipartBody.Part?
    ): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("get_video")
    fun getVideoById(@FieldMap requestBody: Map<String, String>): Single<VideoResponseBody>

    /**
     * Takes the same fields as getVideoById and parses the reply into the same response type.
     */
    @FormUrlEncoded
    @POST("get_thumbnail")
    fun getVideoThumbnail(@FieldMap requestBody: Map<String, String>): Single<VideoResponseBody>
}
