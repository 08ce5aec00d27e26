/*
 * Declares the Retrofit contract for the home-feed backend. Every call is a form-encoded POST
 * whose fields are taken directly from the given map, and each returns an RxJava Single that emits
 * one parsed response or an error. HomeServices builds these maps.
 */
package com.draravio.ftnshub.data.remote.home

import com.draravio.ftnshub.data.models.BadgesCountResponse
import com.draravio.ftnshub.data.models.BaseResponseHome
import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.PostDetailsResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HomeEndPoints {

    @FormUrlEncoded
    @POST("home")
    fun getHome(@FieldMap requestBody: Map<String, String>): Single<BaseResponseHome>

    @FormUrlEncoded
    @POST("like_post")
    fun likeAndUnlikePost(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("get_post_data")
    fun postDetails(@FieldMap requestBody: Map<String, String>): Single<PostDetailsResponse>

    /**
     * Uses the same BaseResponseHome type as getHome, so comment listings are parsed through the
     * same model as the home feed.
     */
    @FormUrlEncoded
    @POST("comment_listing")
    fun postCommentsListing(@FieldMap requestBody: Map<String, String>): Single<BaseResponseHome>

    @FormUrlEncoded
    @POST("like_comment")
    fun likeAndUnlikeComment(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("delete_post")
    fun removePost(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("comment_post")
    fun commentPost(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("comment_reply")
    fun replyComment(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("feedback")
    fun sendFeedback(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    /**
     * The path mixes an underscore with camel case, and Retrofit sends it exactly as written.
     */
    @FormUrlEncoded
    @POST("total_badgeCount")
    fun getBadgesCount(@FieldMap requestBody: Map<String, String>): Single<BadgesCountResponse>


}
