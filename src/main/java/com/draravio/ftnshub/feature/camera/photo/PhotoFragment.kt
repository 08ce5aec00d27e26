/*
 * Runs the camera screen that takes a photo with a CameraView and passes the saved file to
 * SendPostActivity. The camera opens in onResume only when setUserVisibleHint has reported the
 * fragment as visible. It closes on pause or when the fragment is hidden, and is destroyed with
 * the fragment. onViewCreated wires the capture and close actions once, while onResume, through
 * initViews, resets facing and flash and rewires the toggle buttons each time. A tap on the
 * shutter calls takePicture, onPictureTaken writes photo.jpeg into filesDir, and the write
 * callback starts SendPostActivity for a result.
 */
package com.draravio.ftnshub.feature.camera.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.camera.gallary.GalleryFragment
import com.draravio.ftnshub.feature.camera.submitPost.SendPostActivity
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.PictureResult

import java.io.File

/**
 * A simple [Fragment] subclass.
 */

class PhotoFragment : Fragment() {
    /**
     * Holds the last value passed to setUserVisibleHint and starts out false. As a result, a
     * fragment that is resumed but never reported visible keeps its camera closed.
     */
    private var isScreenVisible = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.cancelable_toolbar_title).text = "Photo"
        setActions()
    }

    /**
     * Runs on every resume, so the camera always comes back facing back with flash on auto, and a
     * choice made before a pause is not kept.
     */
    private fun initViews() {
        if (isScreenVisible)
            requireView().findViewById<CameraView>(R.id.cameraView).open()
        setCameraBtns()
    }

    /**
     * Each control gets its starting value and icon first, then a click listener that moves to the
     * next value and changes the icon to match.
     */
    private fun setCameraBtns() {
        requireView().findViewById<CameraView>(R.id.cameraView).facing = Facing.BACK
        requireView().findViewById<ImageView>(R.id.switchCamera)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.ic_switch_camera_back
                )
            )
        requireView().findViewById<ImageView>(R.id.switchCamera)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<CameraView>(R.id.cameraView).apply {
                        // Facing switches BACK to FRONT and FRONT to BACK, and any other value
                        // falls back to BACK. The icon is changed inside each branch before the
                        // chosen value is assigned to facing.
                        facing = when (requireView().findViewById<CameraView>(R.id.cameraView)!!.facing) {
                            Facing.BACK -> {
                                requireView().findViewById<ImageView>(R.id.switchCamera)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PhotoFragment.context!!,
                                            R.drawable.ic_switch_camera_front
                                        )
                                    )
                                Facing.FRONT
                            }
                            Facing.FRONT -> {
                                requireView().findViewById<ImageView>(R.id.switchCamera)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PhotoFragment.context!!,
                                            R.drawable.ic_switch_camera_back
                                        )
                                    )
                                Facing.BACK
                            }
                            else -> {
                                requireView().findViewById<ImageView>(R.id.switchCamera)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PhotoFragment.context!!,
                                            R.drawable.ic_switch_camera_back
                                        )
                                    )
                                Facing.BACK
                            }

                        }
                    }
                }
            })

        // The flash starts at AUTO, which matches the auto icon set just below, so the first tap
        // moves it to ON.
        requireView().findViewById<CameraView>(R.id.cameraView).flash = Flash.AUTO
        requireView().findViewById<ImageView>(R.id.flashPhoto)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.ic_flash_auto
                )
            )
        requireView().findViewById<ImageView>(R.id.flashPhoto)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<CameraView>(R.id.cameraView).apply {
                        // Flash cycles AUTO to ON to OFF and back to AUTO, and each branch shows
                        // the icon of the mode it switches to. Starting from AUTO, three taps give
                        // ON, OFF and then AUTO again. Any mode outside these three also resets to
                        // AUTO.
                        flash = when (requireView().findViewById<CameraView>(R.id.cameraView)!!.flash) {
                            Flash.AUTO -> {
                                requireView().findViewById<ImageView>(R.id.flashPhoto)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PhotoFragment.context!!,
                                            R.drawable.ic_flash_on
                                        )
                                    )
                                Flash.ON
                            }
                            Flash.ON -> {
                                requireView().findViewById<ImageView>(R.id.flashPhoto)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PhotoFragment.context!!,
                                            R.drawable.ic_flash_off
                                        )
                                    )
                                Flash.OFF
                            }
                            Flash.OFF -> {
                                requireView().findViewById<ImageView>(R.id.flashPhoto)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PhotoFragment.context!!,
                                            R.drawable.ic_flash_auto
                                        )
                                    )
                                Flash.AUTO
                            }
                            else -> {
                                requireView().findViewById<ImageView>(R.id.flashPhoto)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PhotoFragment.context!!,
                                            R.drawable.ic_flash_auto
                                        )
                                    )
                                Flash.AUTO
                            }
                        }
                    }
                }
            })

    }

    /**
     * Called once from onViewCreated, so the camera listener and the button handlers are added
     * once per view rather than on every resume.
     */
    private fun setActions() {
        requireView().findViewById<CameraView>(R.id.cameraView).addCameraListener(object :
            CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // The name is fixed, so each capture overwrites the previous photo.jpeg.
                // createNewFile only returns false when the file already exists and does not throw
                // in that case.
                val file = File(context?.filesDir, "photo.jpeg")
                file.createNewFile()
                // The picture is written asynchronously and the lambda runs when writing ends.
                // Only a non-null file leads to the post screen, so nothing opens when readyFile
                // is null.
                result.toFile(file) { readyFile ->
                    if (readyFile != null) {
                        // The post screen receives the picture type code and the written file, and
                        // is started under ACTIVITY_REQUEST_CODE so the result comes back to this
                        // fragment.
                        startActivityForResult(
                            SendPostActivity.getIntent(
                                context!!,
                                GalleryFragment.TYPE_PIC,
                                readyFile
                            ), SendPostActivity.ACTIVITY_REQUEST_CODE
                        )
                    }
                }
            }

            // Only forwards to the base class, so camera errors produce no visible response on
            // this screen.
            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
            }
        })

        requireView().findViewById<ImageView>(R.id.cameraTakePhoto)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Capture finishes in onPictureTaken above, not here.
                    requireView().findViewById<CameraView>(R.id.cameraView).takePicture()
                }
            })


        requireView().findViewById<TextView>(R.id.closeBtn).setOnClickListener {
            // Closing finishes the whole host activity, not just this fragment.
            activity?.finish()
        }
    }


    /**
     * This can run before the view exists, hence the safe calls. In that case only the flag is
     * stored, and the later onResume uses it to decide whether initViews opens the camera.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isScreenVisible = isVisibleToUser
        if (!isScreenVisible) {
            view?.findViewById<CameraView>(R.id.cameraView)?.close()
        } else {
            view?.findViewById<CameraView>(R.id.cameraView)?.open()
        }
    }

    override fun onResume() {
        super.onResume()
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Closing here releases the camera while the fragment is paused, and initViews reopens it
        // on resume if the screen is visible.
        requireView().findViewById<CameraView>(R.id.cameraView)?.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe calls turn this into a no-op when no view is attached at this point.
        view?.findViewById<CameraView>(R.id.cameraView)?.destroy()
    }

}
