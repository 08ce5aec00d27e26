/*
 * Runs a video-capture screen built on the CameraView library and hands each finished recording to
 * SendPostActivity as a video post. One button toggles recording, and its icon follows the
 * isRecording flag. The camera's error callback also resets that flag and the icon. The camera
 * opens from onResume only while isScreenVisible is true, which setUserVisibleHint keeps in step
 * with page visibility, and it closes from onPause or when the page is hidden. Each resume also
 * resets the lens to back and the flash to auto.
 */
package com.draravio.ftnshub.feature.camera.video

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.camera.gallary.GalleryFragment
import com.draravio.ftnshub.feature.camera.submitPost.SendPostActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.VideoResult
import kotlinx.android.synthetic.main.fragment_video.view.*
import java.io.File

class VideoFragment : Fragment() {

    /**
     * Resolved once on first access, so every recording reuses this one fixed path in the public
     * movies directory.
     */
    private val videoFile: File by lazy {
        File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
            "video.mp4"
        )
    }

    /**
     * Written only by setUserVisibleHint; initViews reads it to decide whether to open the camera
     * on resume.
     */
    private var isScreenVisible: Boolean = false
    /**
     * True from a start tap until a stop tap, a camera error or the next resume; it picks the
     * branch the record button takes.
     */
    var isRecording: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().cancelable_toolbar_title.text = "Video"
        // The listeners are attached here rather than in onResume, so each created view gets one
        // camera listener and one set of button handlers.
        setActions()
    }

    /**
     * Puts the screen back into an idle state on every resume: it opens the camera when the page
     * is visible, clears the recording flag, restores the record icon and resets lens and flash.
     * Any exception is printed and swallowed, so a failure leaves the screen partly reset instead
     * of crashing.
     */
    private fun initViews() {
        try {
            if (isScreenVisible) {
                requireView().videoView.open()
            }
            isRecording = false
            requireView().videoTakePhoto.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, R.drawable.btn_capture_video
                )
            )
            setCameraBtns()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Each call resets the lens to back and the flash to auto and installs the two toggle handlers
     * again; setOnClickListener holds a single listener, so the earlier handlers are replaced.
     */
    private fun setCameraBtns() {
        requireView().videoView.facing = Facing.BACK
        requireView().switchCamera.setImageDrawable(
            ContextCompat.getDrawable(
                context!!, R.drawable.ic_switch_camera_back
            )
        )

        requireView().switchCamera.setOnClickListener {
            requireView().videoView.facing =
                when (requireView().videoView.facing) {
                    Facing.BACK -> {
                        requireView().switchCamera.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_switch_camera_front
                            )
                        )
                        Facing.FRONT
                    }
                    Facing.FRONT -> {
                        requireView().switchCamera.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_switch_camera_back
                            )
                        )
                        Facing.BACK
                    }
                    else -> {
                        requireView().switchCamera.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_switch_camera_back
                            )
                        )
                        Facing.BACK
                    }
                }
        }

        requireView().videoView.flash = Flash.AUTO
        requireView().flashPhoto.setImageDrawable(
            ContextCompat.getDrawable(
                context!!, R.drawable.ic_flash_auto
            )
        )

        requireView().flashPhoto.setOnClickListener {
            requireView().videoView.flash =
                when (requireView().videoView.flash) {
                    Flash.AUTO -> {
                        requireView().flashPhoto.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_flash_on
                            )
                        )
                        Flash.ON
                    }
                    Flash.ON -> {
                        requireView().flashPhoto.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_flash_off
                            )
                        )
                        Flash.OFF
                    }
                    Flash.OFF -> {
                        requireView().flashPhoto.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_flash_auto
                            )
                        )
                        Flash.AUTO
                    }
                    else -> {
                        requireView().flashPhoto.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_flash_auto
                            )
                        )
                        Flash.AUTO
                    }
                }
        }
    }

    private fun setActions() {
        requireView().videoView.addCameraListener(object : CameraListener() {
            override fun onVideoTaken(result: VideoResult) {
                super.onVideoTaken(result)
                // Uses the file reported in the result, tagged with the video type, and the
                // request code lets the returned result be matched to this launch.
                startActivityForResult(
                    SendPostActivity.getIntent(context!!, GalleryFragment.TYPE_VID, result.file),
                    SendPostActivity.ACTIVITY_REQUEST_CODE
                )
            }

            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                // Returns the button to idle so the next tap starts a new recording rather than
                // calling stopVideo.
                isRecording = false
                requireView().videoTakePhoto.setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.btn_capture_video)
                )
                context!!.showErrorFloatingCafebar("Error in video recoding.")
            }
        })

        requireView().videoTakePhoto.setOnClickListener {
            if (!isRecording) {
                isRecording = true
                // createNewFile makes the file only when it is absent and returns false otherwise,
                // so a file left from an earlier take is kept and passed to takeVideo as is.
                videoFile.createNewFile()
                requireView().videoView.takeVideo(videoFile)
                requireView().videoTakePhoto.setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.btn_capture_photo_pressed)
                )
            } else {
                isRecording = false
                // After stopVideo the library reports the clip through onVideoTaken, which opens
                // the post screen.
                requireView().videoView.stopVideo()
                requireView().videoTakePhoto.setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.btn_capture_video)
                )
            }
        }

        requireView().closeBtn.setOnClickListener {
            // Finishes the hosting activity, not just this fragment.
            activity?.finish()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Kept so that a later onResume knows whether to reopen the camera; the open and close
        // calls below act right away when the view already exists.
        isScreenVisible = isVisibleToUser
        // May be called before the view exists
        if (!isScreenVisible) {
            view?.videoView?.close()
        } else {
            view?.videoView?.open()
        }
    }

    override fun onResume() {
        super.onResume()
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the fragment leaves the foreground; the next onResume
        // reopens it through initViews only if the page is visible.
        requireView().videoView?.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is already gone after onDestroyView
        view?.videoView?.destroy()
    }
}
