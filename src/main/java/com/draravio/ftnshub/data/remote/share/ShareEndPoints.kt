/*
 * Retrofit declaration of the multipart upload_media POST. Text fields travel as a part map, and
 * media and thumbnail travel as optional parts, which Retrofit leaves out when null.
 */
package com.draravio.ftnshub.data.remote.share

import com.draravio.ftnshub.data.models.BaseServerResponse

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ShareEndPoints {

    @Multipart
    @POST("upload_media")
    fun sharePost(
        @PartMap requestBody: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part media: MultipartBody.Part?,
        @Part thumbnail: MultipartBody.Part?
    ): Single<BaseServerResponse>
}
