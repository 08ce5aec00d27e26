/*
 * Defines the chat operations that ChatService implements: loading the history with a second user,
 * and sending text or media messages, each returning a Single. mediaPath is a local file path, and
 * mediaType picks between image and video handling.
 */
package com.draravio.ftnshub.data.remote.chat

import com.draravio.ftnshub.data.models.ChatBaseResponse
import io.reactivex.Single

interface IChatServices {
    fun getChatHistory(authKey: String, securityKey: String, secondUserId: String): Single<ChatBaseResponse>
    fun sendTextMessage(
            userId: String,
            user2Id: String,
            securityKey: String,
            message: String
    ): Single<String>

    fun sendMediaMessage(
            userId: String,
            user2Id: String,
            securityKey: String,
            mediaPath: String,
            mediaType: String
    ): Single<String>
}
