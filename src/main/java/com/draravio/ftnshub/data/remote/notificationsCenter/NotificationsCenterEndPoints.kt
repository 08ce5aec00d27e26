/*
 * Declares the Retrofit form-encoded POST endpoints behind the notifications center. Each field
 * map becomes the request body, and each Single emits the parsed response or an error once
 * subscribed.
 */
package com.draravio.ftnshub.data.remote.notificationsCenter

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ChatListResponse
import com.draravio.ftnshub.data.models.NotificationListResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NotificationsCenterEndPoints {

    /**
     * Expects authorization_key, security_key, user2id and type fields, as built by
     * NotificationsCenterServices.followUser.
     */
    @FormUrlEncoded
    @POST("follow_user")
    fun followUser(@FieldMap requestBody: Map<String, String>) : Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("notification_listing")
    fun getUserNotificationsList(@FieldMap requestBody: Map<String, String>) : Single<NotificationListResponse>

    @FormUrlEncoded
    @POST("chat_listing")
    fun getUserChatList(@FieldMap requestBody: Map<String, String>) : Single<ChatListResponse>

}
