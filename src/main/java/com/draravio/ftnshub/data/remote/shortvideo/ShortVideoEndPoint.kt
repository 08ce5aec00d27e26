/*
 * Retrofit declaration of the short-video calls. The list fetch sends a form-encoded field map.
 * upload_story is multipart, with text fields in a part map and the video and thumbnail as
 * separate parts.
 */
package com.draravio.ftnshub.data.remote.shortvideo

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ShortVideosResponse

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ShortVideoEndPoint {

    @FormUrlEncoded
    @POST("get_short_video")
    fun getShortVideos(@FieldMap requestBody: Map<String,@JvmSuppressWildcards String>): Single<ShortVideosResponse>

    /**
     * Retrofit skips a null part, so an upload with no thumbnail still goes out with the video
     * alone.
     */
    @Multipart
    @POST("upload_story")
    fun uploadShortVideo(
        @PartMap requestBody: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part media: MultipartBody.Part?,
        @Part thumbnail: MultipartBody.Part?
    ): Single<BaseServerResponse>
}
