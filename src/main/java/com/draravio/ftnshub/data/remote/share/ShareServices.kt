package com.draravio.ftnshub.data.remote.share

import com.draravio.ftnshub.App
import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import com.draravio.ftnshub.data.remote.videoThumbnailPart

import id.zelory.compressor.Compressor

import io.reactivex.Single

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Builds a multipart post whose media part depends on type: image, video or text only.
 */
class ShareServices : IShareServices {

    private val service by lazy {
        RemoteServiceFactory.instance.create(ShareEndPoints::class.java)
    }

    override fun sharePost(
        authKey: String,
        mediaUri: String,
        message: String,
        type: String
    ): Single<BaseServerResponse> {

        val requestMap = mapOf(
            "authorization_key" to makeRequestBody(authKey),
            "security_key" to makeRequestBody("YOUR_SECURITY_KEY"),
            "text" to makeRequestBody(message),
            "type" to makeRequestBody(type)
        )

        var media: MultipartBody.Part? = null
        var thumbnail: MultipartBody.Part? = null

        // Type "1" attaches a compressed image only when a path is given; type "2" attaches a
        // video and a still made from it as thumbnail (none when no still can be made); any other
        // type sends the text fields alone.
        if (type == "1") {
            if (mediaUri.isNotEmpty()) {

                val file = File(mediaUri)

                // Compression at quality 75 runs here, before the Single is returned, so on the
                // caller's thread rather than on subscription.
                val compressedFile = Compressor(App.application.applicationContext)
                        .setQuality(75)
                        .compressToFile(file)

                media = MultipartBody.Part.createFormData(
                    "media", "swift_file2.jpeg",
                    RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        compressedFile
                    )
                )

            }
        } else if (type == "2") {
            // Unlike type "1", the path is not checked for emptiness; the video file is only read
            // when the request body is written.
            val file = File(mediaUri)
            media = MultipartBody.Part.createFormData(
                "media", "swift_file1.file.mp4",
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
                )
            )

            thumbnail = videoThumbnailPart(mediaUri)
        }
        return service.sharePost(requestMap, media, thumbnail)
    }

    /**
     * Wraps a plain string as a multipart text field.
     */
    private fun makeRequestBody(param: String): RequestBody {
        return RequestBody.create(
            MediaType.parse("multipart/form-data"),
            param
        )
    }


}
