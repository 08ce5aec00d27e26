/*
 * Defines the caller-facing contract for follow, notification-list and chat-list requests, taking
 * plain strings instead of request maps. NotificationsCenterServices implements it on top of the
 * Retrofit endpoints, so callers never build field maps themselves.
 */
package com.draravio.ftnshub.data.remote.notificationsCenter

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ChatListResponse
import com.draravio.ftnshub.data.models.NotificationListResponse
import io.reactivex.Single

interface INotificationsCetnerServices {

    fun followUser(
            authKey: String,
            user2Id: String,
            followType: String):
            Single<BaseServerResponse>

    fun getUserNotifications(
            authKey: String): Single<NotificationListResponse>

    fun getUserChats(
            authKey: String): Single<ChatListResponse>
}
