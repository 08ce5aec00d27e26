// Stand-in for CameraView's listener and results (com.otaliastudios:cameraview 2.0.0-beta).
package com.otaliastudios.cameraview

import java.io.File
import java.io.IOException

abstract class CameraListener {
    open fun onPictureTaken(result: PictureResult) {}
    open fun onVideoTaken(result: VideoResult) {}
    open fun onCameraError(exception: CameraException) {}
}

class CameraException(cause: Throwable) : RuntimeException(cause)

fun interface FileCallback {
    fun onFileReady(file: File?)
}

class PictureResult internal constructor(private val data: ByteArray) {
    /** Writes the picture to [file]; the callback gets null when the write fails. */
    fun toFile(file: File, callback: FileCallback) {
        callback.onFileReady(try { file.writeBytes(data); file } catch (e: IOException) { null })
    }
}

class VideoResult internal constructor(val file: File)
