// Stand-in for MediaPicker's ImagePicker (net.alhazmy13:MediaPicker): starts the system image picker for result 42141.
package net.alhazmy13.mediapicker.Image

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

class ImagePicker {
    enum class Mode { CAMERA_AND_GALLERY, GALLERY }
    enum class ComperesLevel { MEDIUM }
    enum class Directory { DEFAULT }
    enum class Extension { JPG }

    class Builder(private val activity: Activity) {
        private var mode = Mode.CAMERA_AND_GALLERY
        private var multiple = false

        fun mode(mode: Mode) = apply { this.mode = mode }
        /**
         * Compression level, directory, extension and debugging mode are ignored here, while the
         * real picker uses them to compress and save the image.
         */
        fun compressLevel(level: ComperesLevel) = this
        fun directory(directory: Directory) = this
        fun extension(extension: Extension) = this
        fun allowMultipleImages(allow: Boolean) = apply { multiple = allow }
        fun enableDebuggingMode(debug: Boolean) = this

        /**
         * The activity gets back the system picker's own result, not the real library's list of
         * saved image paths.
         */
        fun build() = activity.startActivityForResult(
            pickerIntent("image/*", multiple, MediaStore.ACTION_IMAGE_CAPTURE.takeIf { mode == Mode.CAMERA_AND_GALLERY }), 42141
        )
    }
}

/** The system's content picker for [type], offered next to the [capture] camera action when one is given. */
internal fun pickerIntent(type: String, multiple: Boolean, capture: String?): Intent {
    val pick = Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
    return if (capture == null) pick
    else Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(Intent(capture)))
}
