package com.draravio.ftnshub.data.remote

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

/**
 * The "thumbnail" part of a video upload: a JPEG still of the video at videoPath, made by the
 * platform on the caller's thread. Null when no frame can be read from the file (missing,
 * unreadable or not a video), and the upload then goes without a thumbnail part.
 */
fun videoThumbnailPart(videoPath: String): MultipartBody.Part? {
    val frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND) ?: return null
    val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 75, it) }
    return MultipartBody.Part.createFormData(
        "thumbnail", "swift_file2.jpeg",
        RequestBody.create(MediaType.parse("multipart/form-data"), jpeg.toByteArray())
    )
}
