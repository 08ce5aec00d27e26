// Stand-in for CameraView's camera widget (com.otaliastudios:cameraview 2.0.0-beta): a device camera that writes small real files.
package com.otaliastudios.cameraview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

enum class Facing { BACK, FRONT }

enum class Flash { OFF, ON, AUTO }

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var facing = Facing.BACK
    var flash = Flash.OFF
    private val listeners = mutableListOf<CameraListener>()
    private var isOpened = false
    private var recording: File? = null

    fun open() {
        isOpened = true
    }

    /** Closing the camera drops a recording in progress. */
    fun close() {
        isOpened = false
        recording = null
    }

    fun destroy() {
        close()
        listeners.clear()
    }

    fun addCameraListener(listener: CameraListener) {
        listeners += listener
    }

    /** Shoots a small solid-colour JPEG while the camera is open. */
    fun takePicture() {
        if (!isOpened) return
        val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        frame.eraseColor(if (facing == Facing.FRONT) Color.DKGRAY else Color.GRAY)
        val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        listeners.toList().forEach { it.onPictureTaken(PictureResult(jpeg)) }
    }

    /** Starts recording into [file] while the camera is open: the file gets an MP4 header box. */
    fun takeVideo(file: File) {
        if (!isOpened) return
        try {
            file.writeBytes(byteArrayOf(0, 0, 0, 16) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0))
            recording = file
        } catch (e: IOException) {
            listeners.toList().forEach { it.onCameraError(CameraException(e)) }
        }
    }

    fun stopVideo() {
        val file = recording ?: return
        recording = null
        listeners.toList().forEach { it.onVideoTaken(VideoResult(file)) }
    }
}
