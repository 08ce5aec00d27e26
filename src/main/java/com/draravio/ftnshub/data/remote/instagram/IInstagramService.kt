/*
 * Puts two kinds of call in one Retrofit interface. The v1 GET calls pass the access token as a
 * query parameter, while insta_sync posts a serialized body. InstagramService creates a proxy of
 * this interface for each of two factories.
 */
package com.draravio.ftnshub.data.remote.instagram

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.CommentOnPost
import com.draravio.ftnshub.data.models.InstagramMediaResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IInstagramService {

    @GET("v1/users/self/")
    fun getUserInfoByAccessToken(@Query("access_token") token: String): Single<InstagramResponseBody>

    @GET("v1/users/self/media/recent/")
    fun getRecentMedia(@Query("access_token") token: String): Single<InstagramMediaResponse>

    /**
     * Retrofit replaces the media-id segment of the path with mediaId.
     */
    @GET("v1/media/{media-id}/comments")
    fun getCommentsOnPost(
        @Query("access_token") token: String,
        @Path("media-id") mediaId: String
    ): Single<CommentOnPost>

    @POST("insta_sync")
    fun syncAppWithInstagram(@Body requestBody: SyncRequestBody): Single<BaseServerResponse>
}
