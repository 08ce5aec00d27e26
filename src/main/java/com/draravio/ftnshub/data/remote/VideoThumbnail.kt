package com.draravio.ftnshub.data.remote

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

/**
 * A JPEG still of the video at videoPath, made by the platform on the caller's thread, for the
 * "thumbnail" part of a video upload. Null when no frame can be read from the file (missing,
 * unreadable or not a video), and the upload then goes without a thumbnail part.
 */
fun videoThumbnailBody(videoPath: String): RequestBody? {
    val frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND) ?: return null
    val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 75, it) }
    return RequestBody.create(MediaType.parse("multipart/form-data"), jpeg.toByteArray())
}
