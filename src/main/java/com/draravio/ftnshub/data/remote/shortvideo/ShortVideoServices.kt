/*
 * Adapts the short-video contract to its endpoints. The list fetch sends the keys as plain form
 * fields. The upload wraps each text field with makeRequestBody, streams the video file as the
 * video part and adds a still made from it as thumbnail. Both methods return the endpoint's
 * Single, so nothing is sent until it is subscribed.
 */
package com.draravio.ftnshub.data.remote.shortvideo

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ShortVideosResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import com.draravio.ftnshub.data.remote.videoThumbnailPart

import io.reactivex.Single

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ShortVideoServices : IShortVideo {

    private val service by lazy {
        RemoteServiceFactory.instance.create(ShortVideoEndPoint::class.java)
    }

    override fun getShortVideos(authKey: String, securityKey: String): Single<ShortVideosResponse> {
        val requestMap = mapOf(
            "authorization_key" to authKey,
            "security_key" to securityKey
        )
        return service.getShortVideos(requestMap)
    }

    override fun uploadShortVideo(
        authKey: String,
        securityKey: String,
        title: String,
        videoUri: String
    ): Single<BaseServerResponse> {

        val requestMap = mapOf(
            "authorization_key" to makeRequestBody(authKey),
            "security_key" to makeRequestBody(securityKey),
            "title" to makeRequestBody(title)
        )


        val file = File(videoUri)


        // The server receives the fixed file name given here under the part name video, not the
        // local file's own name.
        val video = MultipartBody.Part.createFormData(
            "video", "swift_file1.file.mp4",
            RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file
            )
        )


        // A still made from the video; with none, no thumbnail part is sent.
        val thumbnail = videoThumbnailPart(videoUri)

        return service.uploadShortVideo(requestMap, video, thumbnail)
    }


}
