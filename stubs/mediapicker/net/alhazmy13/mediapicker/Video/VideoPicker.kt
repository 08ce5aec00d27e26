// Stand-in for MediaPicker's VideoPicker (net.alhazmy13:MediaPicker): starts the system video picker for result 53213.
package net.alhazmy13.mediapicker.Video

import android.app.Activity
import android.provider.MediaStore
import net.alhazmy13.mediapicker.Image.pickerIntent

class VideoPicker {
    enum class Mode { CAMERA_AND_GALLERY }
    enum class Directory { DEFAULT }
    enum class Extension { MP4 }

    class Builder(private val activity: Activity) {
        /**
         * All four settings are ignored here, and camera capture is always offered.
         */
        fun mode(mode: Mode) = this
        fun directory(directory: Directory) = this
        fun extension(extension: Extension) = this
        fun enableDebuggingMode(debug: Boolean) = this

        fun build() = activity.startActivityForResult(pickerIntent("video/*", false, MediaStore.ACTION_VIDEO_CAPTURE), 53213)
    }
}
