/*
 * Builds chat requests and sends them through two lazily created Retrofit services. History goes
 * through the standard instance, while both send paths, which return Single<String>, go through
 * stringInstance. Media messages are multipart: they carry the file and, for videos, a thumbnail
 * from videoThumbnailPart. Text messages are form fields whose type is fixed to
 * ChatActivity.TEXT_TYPE.
 */
package com.draravio.ftnshub.data.remote.chat

import com.draravio.ftnshub.data.models.ChatBaseResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import com.draravio.ftnshub.data.remote.videoThumbnailPart
import com.draravio.ftnshub.feature.chat.ChatActivity
import io.reactivex.Single
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChatService : IChatServices {

    private val service: ChatEndPoints by lazy { RemoteServiceFactory.instance.create(ChatEndPoints::class.java) }
    /**
     * A second service, built from stringInstance, handles the send calls that return String.
     */
    private val stringService: ChatEndPoints by lazy { RemoteServiceFactory.stringInstance.create(ChatEndPoints::class.java) }

    override fun sendMediaMessage(
            userId: String,
            user2Id: String,
            securityKey: String,
            mediaUri: String,
            mediaType: String
    ): Single<String> {
        val map = mapOf(
                "user_id" to userId.makeRequestBody(),
                "user2id" to user2Id.makeRequestBody(),
                "message_type" to mediaType.makeRequestBody(),
                "security_key" to securityKey.makeRequestBody()
        )
        var imageToUpload: MultipartBody.Part? = null
        var thumbnailToUpload: MultipartBody.Part? = null

        // Only IMAGE_TYPE and VIDEO_TYPE attach files; any other type sends just the text fields,
        // with both parts null.
        if (mediaType == ChatActivity.IMAGE_TYPE)
        {
            // An empty path still sends an image-type message, but without a file part.
            if (mediaUri.isNotEmpty()) {
                val file = File(mediaUri)
                val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                        file)
                imageToUpload = MultipartBody.Part.createFormData("message", "swift_file2" + ".jpeg", fileBody)
            }
        } else if (mediaType == ChatActivity.VIDEO_TYPE)
        {
            val file = File(mediaUri)
            val videoFbody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // The video goes as "message" and a still made from it as "thumbnail"; with no still,
            // no thumbnail part is sent.
            imageToUpload = MultipartBody.Part.createFormData("message", "swift_file1" + ".file.mp4", videoFbody)
            thumbnailToUpload = videoThumbnailPart(mediaUri)
        }
        // A null part is omitted by Retrofit, so an image message carries no thumbnail.
        return stringService.sendImageMessage(map, imageToUpload, thumbnailToUpload)
    }

    override fun getChatHistory(authKey: String, securityKey: String, secondUserId: String): Single<ChatBaseResponse> {
        val map = mapOf(
                "authorization_key" to authKey,
                "security_key" to securityKey,
                "user2id" to secondUserId
        )
        return service.getChatHistory(map)
    }

    /**
     * The message text travels as an ordinary form field next to the ids and key.
     */
    override fun sendTextMessage(userId: String, user2Id: String, securityKey: String, message: String): Single<String> {
        val map = mapOf(
                "user_id" to userId,
                "user2id" to user2Id,
                "message_type" to ChatActivity.TEXT_TYPE,
                "security_key" to securityKey,
                "message" to message
        )
        return stringService.sendTextMessage(map)
    }
}

/**
 * Wraps each text field with a multipart/form-data content type; the helper is private to this
 * file.
 */
private fun String.makeRequestBody(): RequestBody {
    return RequestBody.create(MediaType.parse("multipart/form-data"), this)
}
