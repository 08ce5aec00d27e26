/*
 * Implements the notifications-center contract by building form-field maps and passing them to a
 * lazily created Retrofit proxy. Each method adds the caller's authorization key and a fixed
 * security key, then returns the endpoint's Single unchanged, so no request is sent until the
 * caller subscribes.
 */
package com.draravio.ftnshub.data.remote.notificationsCenter

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ChatListResponse
import com.draravio.ftnshub.data.models.NotificationListResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single

class NotificationsCenterServices : INotificationsCetnerServices {
    /**
     * Created through the shared factory on the first call and reused by all three methods
     * afterwards.
     */
    private val service: NotificationsCenterEndPoints by lazy {
        RemoteServiceFactory.instance.create(NotificationsCenterEndPoints::class.java)
    }

    override fun followUser(
            authKey: String,
            user2Id: String,
            followType: String): Single<BaseServerResponse> {
        // followType is forwarded as the type field without any check, so its allowed values are
        // whatever the server accepts.
        val map = mapOf(
                "authorization_key" to authKey,
                "security_key" to "SECURITY_KEY_PLACEHOLDER",
                "user2id" to user2Id,
                "type" to followType)
        return service.followUser(map)
    }

    override fun getUserNotifications(
            authKey: String): Single<NotificationListResponse> {
        // The listing calls send only the two keys, with no paging or filter fields.
        val map = mapOf(
                "authorization_key" to authKey,
                "security_key" to "SECURITY_KEY_PLACEHOLDER")
        return service.getUserNotificationsList(map)
    }

    override fun getUserChats(
            authKey: String): Single<ChatListResponse> {
        val map = mapOf("authorization_key" to authKey,
                "security_key" to "SECURITY_KEY_PLACEHOLDER")
        return service.getUserChatList(map)
    }
}
