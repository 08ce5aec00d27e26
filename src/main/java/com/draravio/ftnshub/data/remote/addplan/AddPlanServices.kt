/*
 * Turns plan and video requests into calls on a Retrofit interface that RemoteServiceFactory
 * builds lazily on first use. The plan methods wrap each string argument as a multipart text part
 * and attach a local image file when one is given. The video methods pass the keys and video id as
 * form fields. No request runs until the caller subscribes to the returned Single.
 */
package com.draravio.ftnshub.data.remote.addplan

import com.draravio.ftnshub.data.models.AddPlanResponse
import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.VideoResponseBody
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddPlanServices : IAddPlanServices {
    /**
     * Built on first access and then reused for every call made through this instance.
     */
    private val service: AddPlanEndPoint by lazy { RemoteServiceFactory.instance.create(AddPlanEndPoint::class.java) }

    override fun addPlan(
            authKey: String,
            securityKey: String,
            planType: String,
            fileName: String,
            week: String,
            imagePath: String
    ): Single<AddPlanResponse> {
        // The server field names differ between the two plan calls: adding sends the name as
        // filename, while updating sends it as file.
        val map = mapOf(
                "authorization_key" to authKey.makeRequestBody(),
                "security_key" to securityKey.makeRequestBody(),
                "filename" to fileName.makeRequestBody(),
                "type" to planType.makeRequestBody(),
                "week" to week.makeRequestBody()
        )
        var fileToUpload: MultipartBody.Part? = null

        if (imagePath.isNotEmpty() && !imagePath.contains("http")) {
            val file = File(imagePath)
            // The file contents are read only when OkHttp writes the request, not at this point.
            val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                    file)
            // Whatever the local file is called, the upload always goes under the image field with
            // the fixed name swift_file1.jpeg.
            fileToUpload = MultipartBody.Part.createFormData("image", "swift_file1" + ".jpeg", fileBody)
        }
        return service.addPlan(map, fileToUpload)
    }

    override fun updatePlan(
            authKey: String,
            securityKey: String,
            planType: String,
            fileName: String,
            fileId: String,
            week: String,
            imagePath: String
    ): Single<BaseServerResponse> {
        // Differs from addPlan in sending the name as file and in adding a file_name_id field.
        val map = mutableMapOf(
                "authorization_key" to authKey.makeRequestBody(),
                "security_key" to securityKey.makeRequestBody(),
                "file" to fileName.makeRequestBody(),
                "file_name_id" to fileId.makeRequestBody(),
                "type" to planType.makeRequestBody(),
                "week" to week.makeRequestBody()
        )
        var fileToUpload: MultipartBody.Part? = null

        // Uses the same image rule as addPlan: a local, non-empty path that does not contain
        // "http" is uploaded.
        if (imagePath.isNotEmpty() && !imagePath.contains("http")) {
            val file = File(imagePath)
            val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                    file)
            fileToUpload = MultipartBody.Part.createFormData("image", "swift_file1" + ".jpeg", fileBody)
        }
        return service.editPlan(map, fileToUpload)
    }

    /**
     * Sent as URL-encoded form fields rather than multipart parts.
     */
    override fun getVideoURL(authKey: String, securityKey: String, videoId: String): Single<VideoResponseBody> {
        val map = mapOf(
                "authorization_key" to authKey,
                "security_key" to securityKey,
                "video_id" to videoId
        )
        return service.getVideoById(map)
    }

    override fun getVideoThumbnail(authKey: String, securityKey: String, videoId: String): Single<VideoResponseBody> {
        val map = mapOf(
                "authorization_key" to authKey,
                "security_key" to securityKey,
                "video_id" to videoId
        )
        return service.getVideoThumbnail(map)
    }

}

/**
 * Gives every text field a multipart/form-data content type; the helper is private to this file.
 */
private fun String.makeRequestBody(): RequestBody {
    return RequestBody.create(MediaType.parse("multipart/form-data"), this)
}
